/*
 * Request body for starting a process. Jackson binds processDefKey and businessKey through their
 * setters, skips the head property, and routes every other property to setVariable, so the
 * variables map collects the remaining top-level fields.
 */
package cn.selrevan.ams.pojo.vo;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程启动参数
 * 请求体中processDefKey、businessKey以外的字段作为流程变量(报文头head除外)
 */
@JsonIgnoreProperties("head")
public class FlowStartVO {

    @ApiModelProperty("流程定义key")
    private String processDefKey;
    @ApiModelProperty("业务key")
    private String businessKey;

    /**
     * Initialised here so it is never null and setVariable can put into it without a check; an
     * empty body yields an empty map.
     */
    private Map<String, Object> variables = new HashMap<String, Object>();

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

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getVariables() {
        return variables;
    }

    /**
     * A property name appearing twice keeps the last value, because put overwrites.
     */
    @JsonAnySetter
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }
}
