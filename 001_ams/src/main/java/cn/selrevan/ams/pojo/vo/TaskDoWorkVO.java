/*
 * Request body for handling a task or sending it back: instance and task IDs, a result code
 * string, comments, a send-back reason and an optional handler.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 任务办理参数
 */
public class TaskDoWorkVO {

    @ApiModelProperty("流程实例ID")
    private String procInstId;
    @ApiModelProperty("任务ID")
    private String taskId;
    /**
     * A string code, while doWork takes ApprovalResult and stores result.getCode(), so this value
     * has to become that enum before the call.
     */
    @ApiModelProperty("办理结果(ApprovalResult代码)")
    private String result;
    @ApiModelProperty("办理意见")
    private String comments;
    /**
     * Matches the reason argument of sendBack, which substitutes a default text when it is empty.
     */
    @ApiModelProperty("退回原因")
    private String reason;
    /**
     * Optional; doWork falls back to the login name when the handleUser it reads from param is
     * empty.
     */
    @ApiModelProperty("办理人")
    private String handleUser;

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getHandleUser() {
        return handleUser;
    }

    public void setHandleUser(String handleUser) {
        this.handleUser = handleUser;
    }
}
