/*
 * Query input for the handle page of a task. Its processDefKey and taskDefKey correspond to the
 * two keys WrokflowConfigService.queryHandleView matches on; that lookup returns null unless both
 * are non-empty.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 任务办理页面查询参数
 * processDefKey传入流程定义ID(key:版本:序号), 取冒号前的key
 */
public class FlowHandleViewVO {

    @ApiModelProperty("流程定义ID")
    private String processDefKey;
    @ApiModelProperty("任务定义key")
    private String taskDefKey;
    /**
     * Not among the keys queryHandleView matches on.
     */
    @ApiModelProperty("业务key")
    private String businessKey;

    public String getProcessDefKey() {
        return processDefKey;
    }

    public void setProcessDefKey(String processDefKey) {
        this.processDefKey = processDefKey;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public void setTaskDefKey(String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }
}
