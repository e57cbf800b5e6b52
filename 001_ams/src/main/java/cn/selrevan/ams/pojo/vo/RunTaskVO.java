/*
 * One pending-task row returned by WorkflowTaskMapper.selectRuTask, carrying task, process
 * definition and process instance identifiers together with the task's assignee, creation time and
 * suspension state.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * 待办任务信息
 */
public class RunTaskVO {

    /**
     * The runtime task ID that doWork and sendBack take; it stops resolving once the task is
     * completed, because getTask looks it up among active tasks.
     */
    @ApiModelProperty("任务ID")
    private String taskId;
    @ApiModelProperty("任务名称")
    private String taskName;
    /**
     * The task's activity ID in the BPMN model; sendBack cancels all tasks of this activity and
     * picks the earlier node by comparing against it.
     */
    @ApiModelProperty("任务定义key")
    private String taskDefKey;
    @ApiModelProperty("流程实例ID")
    private String procInstId;
    /**
     * Versioned definition ID, whereas procDefKey is the same for every version of the process.
     */
    @ApiModelProperty("流程定义ID")
    private String procDefId;
    @ApiModelProperty("流程定义key")
    private String procDefKey;
    @ApiModelProperty("流程名称")
    private String procDefName;
    /**
     * The business key given when the process was started with workFlowStart.
     */
    @ApiModelProperty("业务key")
    private String businessKey;
    /**
     * String field, so it may be null for a row whose task has no assignee yet.
     */
    @ApiModelProperty("办理人")
    private String assignee;
    /**
     * Engine creation time of the task.
     */
    @ApiModelProperty("创建时间")
    private Date createTime;
    @ApiModelProperty("挂起状态(1-激活 2-挂起)")
    private Integer suspensionState;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public void setTaskDefKey(String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public void setProcDefKey(String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public String getProcDefName() {
        return procDefName;
    }

    public void setProcDefName(String procDefName) {
        this.procDefName = procDefName;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getSuspensionState() {
        return suspensionState;
    }

    public void setSuspensionState(Integer suspensionState) {
        this.suspensionState = suspensionState;
    }
}
