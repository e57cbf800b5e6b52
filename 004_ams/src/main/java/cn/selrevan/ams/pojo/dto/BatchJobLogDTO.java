/*
 * Carries one batch job execution row: instance and execution ids, name, status, exit outcome and
 * four timestamps. It inherits page and rows from PageQuery, so the same object can also serve as
 * a paged query filter, with jobName and status as conditions. Fields are plain mutable properties
 * with no checks, and toString prints only a subset of them.
 */
package cn.selrevan.ams.pojo.dto;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

import java.util.Date;

/**
 * 批量任务执行记录DTO对象
 * <p>
 * 一条记录对应Spring Batch的一次任务执行(BATCH_JOB_EXECUTION关联BATCH_JOB_INSTANCE)，
 * jobName、status同时作为查询条件。
 */
public class BatchJobLogDTO extends PageQuery {

    private static final long serialVersionUID = 1L;

    /**
     * Instance and execution ids are kept separately because in Spring Batch one job instance can
     * have several executions, so jobExecutionId is what tells two rows of the same job apart.
     */
    private Long jobInstanceId;
    private Long jobExecutionId;
    private String jobName;
    private String status;
    private String exitCode;
    private String exitMessage;
    /**
     * The four timestamps are java.util.Date, which is mutable; the getters return the stored
     * reference itself, so changing a returned Date changes this object.
     */
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Date lastUpdated;

    public Long getJobInstanceId() {
        return jobInstanceId;
    }

    public void setJobInstanceId(Long jobInstanceId) {
        this.jobInstanceId = jobInstanceId;
    }

    public Long getJobExecutionId() {
        return jobExecutionId;
    }

    public void setJobExecutionId(Long jobExecutionId) {
        this.jobExecutionId = jobExecutionId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string is stored as given; no check ties status to a fixed set of values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getExitCode() {
        return exitCode;
    }

    public void setExitCode(String exitCode) {
        this.exitCode = exitCode;
    }

    public String getExitMessage() {
        return exitMessage;
    }

    public void setExitMessage(String exitMessage) {
        this.exitMessage = exitMessage;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        // Leaves out exitMessage, createTime, lastUpdated and the inherited page and rows, so
        // those never appear in the printed form.
        return "BatchJobLogDTO{" +
                "jobInstanceId=" + jobInstanceId +
                ", jobExecutionId=" + jobExecutionId +
                ", jobName='" + jobName + '\'' +
                ", status='" + status + '\'' +
                ", exitCode='" + exitCode + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
