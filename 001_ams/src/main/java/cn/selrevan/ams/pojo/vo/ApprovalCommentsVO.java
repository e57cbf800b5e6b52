/*
 * One approval comment of a process instance, built by WrokflowTaskService.getProcessComments from
 * an engine comment joined by task ID to the task's historic name and its task-local handle
 * result.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * 审批意见, 查询时传入流程实例ID
 */
public class ApprovalCommentsVO {

    @ApiModelProperty("流程实例ID")
    private String procInstId;
    @ApiModelProperty("任务ID")
    private String taskId;
    @ApiModelProperty("任务名称")
    private String taskName;
    /**
     * The comment's user ID, that is the user authenticated in the engine when the comment was
     * written: handleUser in doWork, the login name in sendBack.
     */
    @ApiModelProperty("办理人")
    private String handleUser;
    /**
     * String form of the task-local handle result that doWork stores; null for comments whose task
     * has none, such as those written by sendBack.
     */
    @ApiModelProperty("办理结果")
    private String handleResult;
    @ApiModelProperty("审批意见")
    private String comments;
    /**
     * Taken from the comment's own timestamp, not from the task's end time.
     */
    @ApiModelProperty("办理时间")
    private Date handleTime;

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

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getHandleUser() {
        return handleUser;
    }

    public void setHandleUser(String handleUser) {
        this.handleUser = handleUser;
    }

    public String getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(String handleResult) {
        this.handleResult = handleResult;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }
}
