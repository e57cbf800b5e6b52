/*
 * Holds one sys_task_job_log row, the record of one execution of a sys_task_job job, with jobId
 * pointing back to that job's id. jobName, triggerState and processFunction have counterparts of
 * the same name in SysTaskJob. The class only stores data, and SysTaskJobLogExample supplies its
 * query conditions.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 定时任务执行日志(sys_task_job_log)
 */
public class SysTaskJobLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 任务id */
    private Integer jobId;

    /** 任务名称 */
    private String jobName;

    /** 执行节点 */
    private String excuteNode;

    /** 执行日期 yyyyMMdd(交易日期) */
    private String excuteDate;

    /** 执行时间 yyyyMMddHHmmss */
    private String excuteTime;

    /** 执行结果, 见 JobResult */
    private String excuteResult;

    /** 耗时(毫秒) */
    private Integer useTime;

    /** 异常信息 */
    private String exceptionMsg;

    /** 触发状态 */
    private String triggerState;

    /** 任务类 */
    private String processFunction;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJobId() {
        return jobId;
    }

    /**
     * Matched by andJobIdEqualTo when reading one job's history.
     */
    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getExcuteNode() {
        return excuteNode;
    }

    public void setExcuteNode(String excuteNode) {
        this.excuteNode = excuteNode;
    }

    public String getExcuteDate() {
        return excuteDate;
    }

    public void setExcuteDate(String excuteDate) {
        // Kept apart from excuteTime, eight digits against fourteen, so that andExcuteDateEqualTo
        // can filter logs by day alone.
        this.excuteDate = excuteDate;
    }

    public String getExcuteTime() {
        return excuteTime;
    }

    public void setExcuteTime(String excuteTime) {
        this.excuteTime = excuteTime;
    }

    public String getExcuteResult() {
        return excuteResult;
    }

    public void setExcuteResult(String excuteResult) {
        this.excuteResult = excuteResult;
    }

    public Integer getUseTime() {
        return useTime;
    }

    public void setUseTime(Integer useTime) {
        // An Integer of milliseconds tops out at 2,147,483,647, about 24.8 days of run time.
        this.useTime = useTime;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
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

    public void setProcessFunction(String processFunction) {
        this.processFunction = processFunction;
    }
}
