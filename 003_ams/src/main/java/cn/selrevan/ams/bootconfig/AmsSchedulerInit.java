/*
 * Starts the scheduled jobs once at application startup. The component is created eagerly, and
 * after injection it calls the job scheduler manager's initJobs, logging before and after.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.scheduler.service.AmsJobSchedulerManager;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 调度功能初始化设置
 * 
 */
@Component
@Lazy(false)
public class AmsSchedulerInit {

	private static final Logger logger = LoggerFactory.getLogger(AmsSchedulerInit.class);

	@Autowired
	private AmsJobSchedulerManager amsJobSchedulerManager;

	@PostConstruct
	public void init() {
		try {
			logger.info("-------------------开始定时任务开始-------------------");
			amsJobSchedulerManager.initJobs();
			logger.info("-------------------开始定时任务成功-------------------");
		} catch (Throwable e) {
			logger.error("------------------开始定时任务失败-------------------", e);
			// Every failure, including an Error, is logged and rethrown unchecked. Because it
			// escapes the @PostConstruct method, bean creation fails and so does context startup,
			// rather than the application running without its jobs.
			throw new IllegalStateException("------------------开始定时任务失败-------------------", e);
		}
	}
}
