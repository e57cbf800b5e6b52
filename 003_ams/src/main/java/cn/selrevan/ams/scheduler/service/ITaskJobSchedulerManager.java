package cn.selrevan.ams.scheduler.service;

/**
 * 任务调度器管理类
 */
public interface ITaskJobSchedulerManager {
}
