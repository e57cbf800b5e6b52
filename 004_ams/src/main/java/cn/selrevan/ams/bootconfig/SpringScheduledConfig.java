/*
 * Configures a ten-thread Spring task scheduler and runs three periodic jobs on it. Two jobs start
 * one minute after startup and repeat every five minutes. The first reads the SysInfo row with key
 * 1, refreshes the cached system info and sets the shared SysBaseDefine.DATABASE_AVAILABLE flag.
 * The second copies the maximum Excel export count from the parameters into a shared constant. A
 * midnight job reads the trade-log retention days from the parameter table and deletes older log
 * rows through LogManageService.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.SysInfoDAO;
import cn.selrevan.ams.repository.dao.mapper.SysInfoMapper;
import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.service.LogManageService;
import cn.selrevan.ams.service.ParamManageService;
import cn.selrevan.ams.util.AmsParamUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 定时器
 */
@Configuration
@EnableScheduling
public class SpringScheduledConfig implements SchedulingConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(SpringScheduledConfig.class);

    @Autowired
    private ParamManageService paramManageService;

    @Autowired
    private LogManageService logManageService;


    /**
     * Scheduler线程池设置，用@Scheduled(cron = * * * )
     * 来指定定时执行任务，线程池和线程命名，拒绝策略
     * @return
     */
    @Bean
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        // Ten threads let the jobs run side by side, so a long midnight cleanup does not hold back
        // the five-minute refreshes.
        executor.setPoolSize(10);
        executor.setThreadNamePrefix("AMS-SchedulingThreadPool-");
        // When the pool rejects a task, the submitting thread runs it itself instead of dropping
        // it.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // initialize() builds the underlying executor before the bean is handed out; the scheduler
        // cannot run tasks without it.
        executor.initialize();
        return executor;
    }

    /**
     * 定时器任务分配线程池
     * @param scheduledTaskRegistrar
     */
    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        // Inside a @Configuration class this call goes through Spring's proxy, so it returns the
        // same scheduler bean rather than building a second pool.
        scheduledTaskRegistrar.setTaskScheduler(taskScheduler());
    }

    /**
     * 每隔5分钟，更新当前系统信息
     */
    @Scheduled(initialDelay=1000*60,fixedRate=1000*60*5)
    public void updateCacheSysInfo(){
        try {
            //能否连通数据库
            SysInfo sysInfo=AppContext.getBean(SysInfoMapper.class).selectByPrimaryKey(1);
            // The string is concatenated whatever the log level, so a null result throws here and
            // the catch below marks the database unavailable, the same as a failed connection.
            logger.debug("当前系统信息["+sysInfo.toString()+"]");

            //更新系统信息和缓存
            AppContext.getBean(SysInfoDAO.class).updateCacheSysInfo();

            // Success only sets the flag to true when the db section of the properties is enabled;
            // otherwise the flag keeps its previous value.
            if(AmsProperties.getInstance().getDb().getEnable()){
                SysBaseDefine.DATABASE_AVAILABLE=Boolean.TRUE;
            }
        }catch (Throwable t){
            // Any Throwable, errors included, sets the flag to false until a later run succeeds.
            SysBaseDefine.DATABASE_AVAILABLE=Boolean.FALSE;
            logger.error("数据库连接失败",t);
        }
    }

    /**
     * 每隔5分钟，更新系统参数信息到系统常量
     */
    @Scheduled(initialDelay=1000*60,fixedRate=1000*60*5)
    public void updateCacheSysParam(){
        // If getMaxExport throws, the assignment does not happen and the constant keeps its old
        // value for that run.
        SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER= AmsParamUtils.getMaxExport();
    }


    /**
     * 每日零点，自动清理交易日志表中若干天之前的记录。这里的天数来自于系统配置参数表
     */
    @Scheduled(cron="0 0 0 * * *")
    public void cleanUpSysTradeLog(){
        logger.info("开始清理日志表sys_trade_log");

        logger.info("从系统参数表中获取日志保留天数");
        //系统参数表中读取日志保留天数
        String savedDays=paramManageService.getValueByName("ams.core.tradelog-saved-days");
        // When AmsUtils.isNull reports the value as missing, the job returns without deleting
        // anything.
        if(AmsUtils.isNull(savedDays)){
            logger.info("未取到日志保留天数，不执行清理");
            return;
        }

        logger.info("日志保留天数："+savedDays);

        // A value that is not an integer throws NumberFormatException here, and the run ends
        // before any delete.
        int savedDaysInt=Integer.parseInt(savedDays);
        // Worked example: 7 saved days gives -6, so the cutoff is six days before today; removing
        // rows dated before it keeps today and the six earlier days, seven in all.
        int minusDays=-(savedDaysInt-1);

        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so a cutoff that falls in an earlier
        // month or year is still correct.
        calendar.add(Calendar.DAY_OF_MONTH,minusDays);
        // The cutoff is passed as an eight-digit yyyyMMdd string built from the local date.
        String beforeDay=sdf.format(calendar.getTime());

        logger.info("开始清理日期小于"+"["+beforeDay+"]"+"的记录");
        Integer deletedCount=logManageService.deleteSysTradeLogBeforeCertainDate(beforeDay);
        logger.info("清理结束，已成功清理"+deletedCount+"条数据");
    }

}
