/*
 * Base for Quartz jobs that runs each trigger inside a transaction and records it as a log row.
 * execute copies scheduler-context and merged job-data entries onto the instance's bean
 * properties. executeInternal then rebuilds the job descriptor and loads the job row, and it skips
 * the run if that business date's latest log already ends polling. The subclass's executeJob runs
 * in a transaction that is committed on success and rolled back on any throwable, which makes the
 * result RESULT_FAIL. The result is logged and passed to afterReturning, then a log row and the
 * job's last-run time are written. The class annotations stop concurrent runs of one job detail
 * and persist its data map after each run.
 */
package cn.selrevan.ams.scheduler.bean;

import cn.selrevan.ams.pojo.enumvalue.JobResult;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.SysTaskJobDAO;
import cn.selrevan.ams.repository.dao.SysTaskJobLogDAO;
import cn.selrevan.ams.repository.entity.SysTaskJob;
import cn.selrevan.ams.repository.entity.SysTaskJobLog;
import cn.selrevan.ams.util.AmsDateUtils;
import cn.selrevan.ams.util.AmsJsonUtils;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.SysInfoUtils;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 定时任务基类
 * 
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public abstract class BaseJobDetail implements Job {

	private static final Logger logger = LoggerFactory.getLogger(BaseJobDetail.class);
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	private SysTaskJobDAO sysTaskJobDAO;
	@Autowired
	private SysTaskJobLogDAO sysTaskJobLogDAO;

	@Override
	public final void execute(final JobExecutionContext context) throws JobExecutionException {

		try {
			BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(this);
			MutablePropertyValues pvs = new MutablePropertyValues();
			pvs.addPropertyValues(context.getScheduler().getContext());
			// These are added after the scheduler context, so a job-data key with the same name
			// replaces the context value.
			pvs.addPropertyValues(context.getMergedJobDataMap());
			// With ignoreUnknown set to true, keys that have no matching writable property are
			// skipped instead of causing a failure.
			bw.setPropertyValues(pvs, true);
		} catch (SchedulerException ex) {
			throw new JobExecutionException(ex);
		}
		jobFilter(context);
		executeInternal(context);
	}

	/**
	 * 任务执行前的过滤，当前不做任何处理
	 * 
	 * @param context
	 */
	private void jobFilter(JobExecutionContext context) {
	}

	/**
	 * 需要执行的方法
	 * 
	 * @param context
	 */
	public abstract JobResult executeJob(JobExecutionContext context) throws Exception;

	/**
	 * Called with the final, non-null result after it is logged. An exception thrown here sends
	 * control to afterThrowable and stores its message in the log row.
	 */
	public void afterReturning(JobExecutionContext context, JobResult result) throws Exception {

	}

	/**
	 * Called when result logging or afterReturning throws. result is never null here, because both
	 * the success and failure paths assign it.
	 */
	public void afterThrowable(JobExecutionContext context, JobResult result) {

	}

	private void executeInternal(JobExecutionContext context) {

		ScheduleJob scheduleJob = getScheduleJob(context);

		if (null == scheduleJob) {
			logger.error("任务任务不存在");
			return;
		}
		SysTaskJob sysTaskJob = sysTaskJobDAO.selectByPrimaryKey(scheduleJob.getJobId());
		if (null == sysTaskJob) {
			logger.error("任务[{}] 任务不存在", scheduleJob.getJobId());
			return;
		}
		// There is no null check because the DAO returns an empty log when the job has not run
		// that day. The comparisons call equals on the enum code, so a null result simply does not
		// match.
		SysTaskJobLog sysTaskJobLog = sysTaskJobLogDAO.selectByJobIdAndDate(scheduleJob.getJobId(),SysInfoUtils.getBusiDate());
		// For example, if the last run today stored "2" or "4", every later trigger that day
		// returns here with no run and no log row.
		if (JobResult.RESULT_SUCCESS_TO_END.getCode().equals(sysTaskJobLog.getExcuteResult()) || JobResult.RESULT_FAIL_TO_END.getCode().equals(sysTaskJobLog.getExcuteResult())) {
			logger.info("任务[{}] 已被标记为结束，当日不再执行", scheduleJob.getJobId());
			return;
		}
		// 是否结束当日任务
		boolean isFinished = false;
		// 任务执行情况
		String message = "";
		// 任务循环执行
		logger.info("任务[{}] 此次轮询开始,结束时间[{}]", sysTaskJob.getRemark(), AmsDateUtils.getCurrentTime14());

		TransactionStatus status = null;
		// Timing starts before the transaction opens, so useTime covers transaction setup, the job
		// body and the commit or rollback.
		long startTime = System.currentTimeMillis();
		//  执行结果
		JobResult result = null;
		try {
			DefaultTransactionDefinition def = new DefaultTransactionDefinition();
			// REQUIRED joins a transaction already bound to the thread, or starts a new one if
			// there is none.
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
			status = transactionManager.getTransaction(def);

			result = executeJob(context);
			if (null == result) {
				// A null return counts as plain success, so polling goes on.
				result = JobResult.RESULT_SUCCESS;
			}
			transactionManager.commit(status);
		} catch (Throwable e) {
			// 任务执行出错
			if (null != status) {
				// status is null only when getTransaction itself threw.
				transactionManager.rollback(status);
			}
			if (null != e.getCause()) {
				// Only one level of cause is unwrapped, so a wrapped exception is logged by its
				// direct cause.
				e = e.getCause();
			}
			logger.error(e.getMessage(), e);
			message = e.getMessage();

			// Any throwable, a failed commit included, becomes RESULT_FAIL, which lets polling go
			// on instead of ending for the day.
			result = JobResult.RESULT_FAIL;
		} finally {
			// 回滚
			if (null != status && !status.isCompleted()) {
				// This rolls back only a transaction that is still open. After a normal commit or
				// the catch's rollback, isCompleted is true and the step is skipped.
				transactionManager.rollback(status);
				logger.warn("任务[{}]事务未完结自动回滚", scheduleJob.getJobId());
			}
		}

		// The log row is built only after the job's transaction has been committed or rolled back.
		SysTaskJobLog taskJobLog = initJobLog(sysTaskJob);
		long useTime = System.currentTimeMillis() - startTime;
		// The cast to int holds milliseconds for runs shorter than about 24.8 days.
		taskJobLog.setUseTime((int) useTime);
		String dateTime = AmsDateUtils.getCurrentTime14();
		try {
			// These ifs are independent, and exactly one matches because result is a single
			// non-null constant.
			if (result.equals(JobResult.RESULT_SUCCESS)) {
				logger.info("任务[{}]执行成功,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			}
			if (result.equals(JobResult.RESULT_SUCCESS_TO_END)) {
				isFinished = true;
				logger.info("任务[{}]成功并提前结束此次轮询,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			}

			if (result.equals(JobResult.RESULT_FAIL)) {
				logger.info("任务[{}]执行失败,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			}

			if (result.equals(JobResult.RESULT_FAIL_TO_END)) {
				isFinished = true;
				logger.info("任务[{}]执行失败,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			}

			if (result.equals(JobResult.RESULT_IGNORE)) {
				logger.info("任务[{}]忽略此次轮询,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			}
			afterReturning(context, result);
			// The stored code is what the end-of-day check at the top of executeInternal reads on
			// the next trigger.
			taskJobLog.setExcuteResult(AmsUtils.isNull(result) ? "" : result.getCode());

			logger.info("任务[{}]轮询执行第{}次结束,结束时间[{}]", sysTaskJob.getJobName(), sysTaskJob.getRepeatCount(), dateTime);
		} catch (Throwable e) {

			afterThrowable(context, result);
			// 任务执行出错
			message = e.getMessage();
			message = AmsStringUtils.isEmpty(message) ? "" : message;
			// The message is cut to 512 characters: a 600-character message keeps characters 0 to
			// 511, and a null or empty one is stored as an empty string.
			taskJobLog.setExceptionMsg(message.length() >= 512 ? message.substring(0, 512) : message);

			logger.error("任务[{}]轮询出错,结束时间[{}]", sysTaskJob.getJobName(), dateTime);
			logger.error(e.getMessage(), e);
		} finally {
			// This runs after both branches, so every run that reached this point writes its log
			// and last-run time. Exceptions from these writes are not caught and leave execute.
			afterExeInternal(sysTaskJob, taskJobLog);
		}
	}

	private void afterExeInternal(SysTaskJob jobBean, SysTaskJobLog taskJobLog) {
		sysTaskJobLogDAO.insert(taskJobLog);
		// The same timestamp is set on the in-memory row and written by id through
		// updateLastRunTime.
		jobBean.setLastRunTime(AmsDateUtils.getCurrentTime14());
		sysTaskJobDAO.updateLastRunTime(jobBean.getId(), jobBean.getLastRunTime());
	}

	private SysTaskJobLog initJobLog(SysTaskJob jobBean) {
		SysTaskJobLog log = new SysTaskJobLog();
		log.setExcuteNode(SysBaseDefine.TRADE_NODE);
		log.setExcuteDate(SysInfoUtils.getBusiDate());
		// The time is taken when the log is built, after the job body, so ExcuteTime is the finish
		// time that the DAO's newest-first order sorts on.
		log.setExcuteTime(AmsDateUtils.getCurrentTime14());
		log.setJobId(jobBean.getId());
		log.setJobName(jobBean.getJobName());
		log.setTriggerState(jobBean.getTriggerState());
		log.setProcessFunction(jobBean.getProcessFunction());
		return log;
	}

	private ScheduleJob getScheduleJob(JobExecutionContext context) {
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		Object taskBean = jobDataMap.get("taskjobbeanid");
		// The entry stored under "taskjobbeanid" is converted to JSON and back into a ScheduleJob
		// whatever its stored type. executeInternal treats a null result as a missing job.
		return AmsJsonUtils.jsonToObject(AmsJsonUtils.objectToJson(taskBean), ScheduleJob.class);
	}
}
