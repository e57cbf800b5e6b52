package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * 流程启动参数
 */
public class FlowStartVO {

    @ApiModelProperty("流程定义key")
    private String processDefKey;
    @ApiModelProperty("业务key")
    private String businessKey;
    @ApiModelProperty("流程变量")
    private Map<String, Object> variables;

    public String getProcessDefKey() {
        return processDefKey;
    }

    public void setProcessDefKey(String processDefKey) {
        this.processDefKey = processDefKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
