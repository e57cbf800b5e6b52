/*
 * Serializable carrier of a sys_task_job id, stored in Quartz job data so each run can look its
 * job row back up.
 */
package cn.selrevan.ams.scheduler.bean;

import java.io.Serializable;

/**
 * 调度任务信息, 放在任务数据的 taskjobbeanid 下, 执行时据此读取 sys_task_job
 */
public class ScheduleJob implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 任务id(sys_task_job.id) */
    private Integer jobId;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }
}
