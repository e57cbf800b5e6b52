/*
 * Serves the batch monitoring operations: querying job history, launching a Spring Batch job and
 * stopping its running executions. History queries go through BatchMonitorMapper with the caller's
 * criteria bean. batchRun looks up a Job bean by name, builds its parameters and hands both to the
 * JobLauncher, turning "already complete" and "already running" outcomes into application errors.
 * batchStop asks the JobOperator for the job's running execution ids and requests a stop for each.
 * Launch and stop are declared with NOT_SUPPORTED propagation, so they are marked to run outside a
 * caller's transaction.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.BatchJobLogDTO;
import cn.selrevan.ams.repository.dao.mapper.BatchMonitorMapper;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;

/**
 * 批量任务的业务交互服务: 查询、启动与停止批量任务.
 */
@Interaction(groupName = "BatchMonitor")
public class BatchMonitorManager {
    private static final Logger logger = LoggerFactory.getLogger(BatchMonitorManager.class);

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobOperator jobOperator;

    @Autowired
    private BatchMonitorMapper batchMonitorMapper;

    /**
     * 通过日志表查询批量任务内容
     */
    @Trader(tradeCode = "BM1001", tradeName = "批量任务查询")
    public List<BatchJobLogDTO> selectBatchJob(BatchJobLogDTO inBean) {
        return batchMonitorMapper.selectBatchJob(inBean);
    }

    /**
     * 执行批量任务
     *
     * @param batchName 任务名称
     * @param parameters 参数项目
     * @return 任务启动实例
     */
    @Trader(tradeCode = "BM1002", tradeName = "执行批量任务", propagation = Propagation.NOT_SUPPORTED)
    public JobExecution batchRun(String batchName, Map parameters) throws Exception {
        // A fresh startTime in milliseconds is an identifying parameter, so repeated launches with
        // otherwise equal parameters normally form a new JobInstance instead of hitting
        // JobInstanceAlreadyCompleteException.
        JobParameters jobParameters = new JobParametersBuilder().addLong("startTime", System.currentTimeMillis()).toJobParameters();
        if (null != parameters) {
            // getParameters() 返回不可修改的Map, 复制后合并再重新构建
            Map<String, JobParameter> mergedParameters = new LinkedHashMap<>(jobParameters.getParameters());
            // Caller entries are expected to map names to JobParameter values, and one named
            // startTime replaces the generated timestamp.
            mergedParameters.putAll(parameters);
            jobParameters = new JobParameters(mergedParameters);
        }
        // The job is resolved by bean name, so batchName must name a bean that implements Job, or
        // the cast fails.
        Job job = (Job) AppContext.getBean(batchName);
        JobExecution jobExecution = null;
        try {
            // Only the two duplicate-instance exceptions are translated here; other launcher
            // exceptions, such as invalid parameters, pass out through the throws clause.
            jobExecution = jobLauncher.run(job, jobParameters);
        }catch(JobInstanceAlreadyCompleteException jace) {
            ExceptionUtil.throwAppException("任务["+batchName+"]已存在参数为["+jobParameters+"]的实例状态为COMPLETE,如重新运行需更改参数");
        }catch(JobExecutionAlreadyRunningException jare) {
            ExceptionUtil.throwAppException("任务["+batchName+"]存在参数为["+jobParameters+"]的实例已在运行中" + jare.getMessage() );
        }
        return jobExecution;
    }

    /**
     * 停止批量任务
     * @return 停止
     */
    @Trader(tradeCode = "BM1003", tradeName = "停止批量任务", propagation = Propagation.NOT_SUPPORTED)
    public boolean batchStop(String jobName) throws Exception {
        boolean sendMessage = false;
        // With no running executions the loop is skipped and false is returned; otherwise the
        // result is that of the last stop request only.
        Set<Long> runningExecutions = jobOperator.getRunningExecutions(jobName);
        Iterator<Long> iterator = runningExecutions.iterator();
        while (iterator.hasNext()) {
            sendMessage = jobOperator.stop(iterator.next());
        }
        return sendMessage;
    }

}
