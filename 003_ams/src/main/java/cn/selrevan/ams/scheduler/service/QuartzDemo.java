/*
 * Demo Quartz job: executeJob reads "name" from the job detail's data map, writes a timestamped
 * "testkey" entry into that same map, logs an ASCII banner and reports success. afterReturning
 * logs the result and reads "testkey" back, so it shows a value only when called after executeJob
 * with the same context.
 */
package cn.selrevan.ams.scheduler.service;

import cn.selrevan.ams.pojo.enumvalue.JobResult;
import cn.selrevan.ams.scheduler.bean.BaseJobDetail;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzDemo extends BaseJobDetail {
	private static final Logger logger = LoggerFactory.getLogger(QuartzDemo.class);
	
	@Override
	public JobResult executeJob(JobExecutionContext context) {
		Map<String, Object> dataMap=context.getJobDetail().getJobDataMap();
		// The suffix is the current local time as 14 digits, year through second, so each run
		// overwrites "testkey" with a new value.
		dataMap.put("testkey","测试值"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		System.out.println(dataMap.get("name"));		
		logger.info("参数name的值为[{}]", dataMap.get("name"));
		String msg = "";
		// Each banner row ends with a newline, and the doubled backslashes are Java escapes for
		// single ones.
		msg = msg + "-------------------------------------------------------------------------\n";
		msg = msg + "                                                                         \n";
		msg = msg + "                _                                                        \n";
		msg = msg + "__      __ ___ | |  ___  ___   _ __ ___    ___      __ _  _ __ ___   ___ \n";
		msg = msg + "\\ \\ /\\ / // _ \\| | / __|/ _ \\ | '_ ` _ \\  / _ \\    / _` || '_ ` _ \\ / __|\n";
		msg = msg + " \\ V  V /|  __/| || (__| (_) || | | | | ||  __/   | (_| || | | | | |\\__ \\\n";
		msg = msg + "  \\_/\\_/  \\___||_| \\___|\\___/ |_| |_| |_| \\___|    \\__,_||_| |_| |_||___/\n";
		msg = msg + "                                                                         \n";
		msg = msg + "-------------------------------------------------------------------------\n";
		// The leading newline starts the banner on its own line after the log prefix.
		logger.info("\n" + msg);
		return JobResult.RESULT_SUCCESS;
	}

	@Override
	public void afterReturning(JobExecutionContext context, JobResult result) {
		logger.info("执行结果:"+result);
		logger.info("测试传输值[{}]",context.getJobDetail().getJobDataMap().get("testkey"));
	}
}
