/*
 * Loads every NORMAL sys_task_job row in id order and registers each with the Quartz scheduler as
 * a job plus a cron trigger. scheduleJob resolves the job class, merges the JSON parameters with a
 * ScheduleJob holding the row id, and names both job and trigger after that id. An exception from
 * any row stops the loop and leaves earlier rows registered. Because the names are fixed by id,
 * calling initJobs a second time on the same scheduler fails on the first row already present.
 */
package cn.selrevan.ams.scheduler.service;

import cn.selrevan.ams.repository.dao.SysTaskJobDAO;
import cn.selrevan.ams.repository.entity.SysTaskJob;
import cn.selrevan.ams.scheduler.bean.BaseJobDetail;
import cn.selrevan.ams.scheduler.bean.ScheduleJob;
import cn.selrevan.ams.util.AmsJsonUtils;
import cn.selrevan.ams.util.AmsStringUtils;

import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 定时任务调度管理: 按 sys_task_job 的记录在 Quartz 调度器上登记任务
 */
@Service
public class AmsJobSchedulerManager extends AbstractTaskJobSchedulerManager {

    private static final Logger logger = LoggerFactory.getLogger(AmsJobSchedulerManager.class);

    /** 任务数据中 ScheduleJob 的键, BaseJobDetail 按此键读取 */
    private static final String TASK_JOB_BEAN_ID = "taskjobbeanid";

    /**
     * Spring Boot 自动配置的调度器, 任务实例由 SpringBeanJobFactory 创建并注入依赖
     */
    @Autowired
    private Scheduler scheduler;

    @Autowired
    private SysTaskJobDAO sysTaskJobDAO;

    /**
     * 读取触发状态为 NORMAL 的任务, 逐个按 cron 表达式登记到调度器
     */
    public void initJobs() throws Exception {
        List<SysTaskJob> jobList = sysTaskJobDAO.selectNormalJobs();
        for (SysTaskJob job : jobList) {
            scheduleJob(job);
        }
        logger.info("共登记定时任务[{}]个", jobList.size());
    }

    /**
     * 登记一个任务: 任务类取 process_function, 任务数据为 job_data 中的参数加上 taskjobbeanid
     */
    private void scheduleJob(SysTaskJob job) throws Exception {
        // Throws ClassNotFoundException for an unknown name and ClassCastException for a class
        // outside the BaseJobDetail hierarchy.
        Class<? extends BaseJobDetail> jobClass = Class.forName(job.getProcessFunction()).asSubclass(BaseJobDetail.class);

        JobDataMap dataMap = new JobDataMap();
        if (AmsStringUtils.isNotEmpty(job.getJobData())) {
            dataMap.putAll(AmsJsonUtils.jsonToMap(job.getJobData()));
        }
        ScheduleJob scheduleJob = new ScheduleJob();
        scheduleJob.setJobId(job.getId());
        // Put after putAll, so a taskjobbeanid key in job_data, e.g. {"taskjobbeanid":1}, is
        // replaced by the ScheduleJob.
        dataMap.put(TASK_JOB_BEAN_ID, scheduleJob);

        // 以任务id作为任务和触发器的名称, 同名任务不会冲突
        String key = String.valueOf(job.getId());
        JobDetail jobDetail = JobBuilder.newJob(jobClass)
                .withIdentity(key)
                .withDescription(job.getJobName())
                .usingJobData(dataMap)
                .build();
        // An invalid cron string makes cronSchedule throw a RuntimeException here, before anything
        // is stored.
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(key)
                .withSchedule(CronScheduleBuilder.cronSchedule(job.getCronExpression()))
                .build();
        // Stores the job and its trigger together; Quartz rejects a key that already exists.
        scheduler.scheduleJob(jobDetail, trigger);
        logger.info("登记定时任务[{}] 任务类[{}] cron[{}]", job.getJobName(), job.getProcessFunction(), job.getCronExpression());
    }
}
