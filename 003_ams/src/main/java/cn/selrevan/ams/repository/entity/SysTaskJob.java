/*
 * Holds one sys_task_job row as read by SysTaskJobDAO, which AmsJobSchedulerManager turns into a
 * Quartz job: processFunction picks the job class, jobData supplies parameters, cronExpression
 * builds the trigger, id names both job and trigger, and jobName becomes the job description.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 定时任务(sys_task_job)
 */
public class SysTaskJob implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 任务名称 */
    private String jobName;

    /** 备注 */
    private String remark;

    /** cron表达式 */
    private String cronExpression;

    /** 任务参数, JSON对象, 如 {"name":"ams"} */
    private String jobData;

    /** 轮询次数 */
    private Integer repeatCount;

    /** 最后执行时间 yyyyMMddHHmmss */
    private String lastRunTime;

    /** 触发状态, NORMAL 时启动调度 */
    private String triggerState;

    /** 任务类, BaseJobDetail 的子类全名 */
    private String processFunction;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * Parsed by Quartz CronScheduleBuilder at registration; an invalid expression throws there and
     * stops initJobs.
     */
    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getJobData() {
        return jobData;
    }

    /**
     * Each key of this JSON object becomes a job data entry, except taskjobbeanid, which the
     * scheduler overwrites with its own ScheduleJob.
     */
    public void setJobData(String jobData) {
        this.jobData = jobData;
    }

    public Integer getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(Integer repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(String lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public String getTriggerState() {
        return triggerState;
    }

    public void setTriggerState(String triggerState) {
        this.triggerState = triggerState;
    }

    public String getProcessFunction() {
        return processFunction;
    }

    /**
     * Must name a class that Class.forName can load and that extends BaseJobDetail, otherwise
     * registration throws ClassNotFoundException or ClassCastException.
     */
    public void setProcessFunction(String processFunction) {
        this.processFunction = processFunction;
    }
}
