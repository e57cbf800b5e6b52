package cn.selrevan.ams.scheduler.service;

/**
 * 抽象任务调度器管理类
 */
public abstract class AbstractTaskJobSchedulerManager implements ITaskJobSchedulerManager {
}
