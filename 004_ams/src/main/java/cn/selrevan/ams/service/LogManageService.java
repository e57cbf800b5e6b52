/*
 * Persists trade log records, either at once on the caller's thread or through a static in-memory
 * queue drained by a background writer. asynAddLog enqueues records, and the thread started by
 * init gathers them in windows of up to one second. Each non-empty batch is passed to
 * saveLogBatch. saveLog, updateLog and saveLogBatch each open a new transaction and either commit
 * or roll back; on failure they roll back and log without rethrowing. Queued records are written
 * only after init has run, and the queue and cached bean are shared by every caller.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.SysTradeLogDAO;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.repository.entity.SysTradeLogExample;
import cn.selrevan.ams.repository.entity.SysTradeLogExample.Criteria;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class LogManageService {
    private static final Logger logger = LoggerFactory.getLogger(LogManageService.class);

    /**
     * This is the batch-size target for the writer thread. The collecting loop continues while the
     * list holds 200 or fewer records, so a full batch reaches 201 records.
     */
    public static final Integer  LOG_SUMMIT_NUMBER    =      200; // 进行提交的批次大小
    public static final Integer  LOG_MAX_COUNT_NUMBER = 1000000; // 未进行提交，消息队列缓存的最大容量阈值

    @Autowired
    private SysTradeLogDAO           tradeLogDAO;                // 记录交易日志数据表操作对象

    @Autowired
    private PlatformTransactionManager transactionManager;       //事务对象

    /**
     * The queue is static and unbounded, so every instance and the writer thread share it, and add
     * never blocks.
     */
    private static LinkedBlockingQueue<SysTradeLog> tradeLogs = new LinkedBlockingQueue<SysTradeLog>(); // 无界队列，用来对交易日志数据进行缓存

    private static LogManageService logManageService = null;

    /**
     * Fetches the Spring bean on first use and caches it, so the static writer thread can reach
     * the injected DAO and transaction manager.
     */
    public static LogManageService getInstance() {

        if (null == logManageService) {
            logManageService = AppContext.getBean(LogManageService.class);
        }

        return logManageService;
    }

    public static void init() {

        // Each call starts another looping writer thread, so calling init twice gives two threads
        // draining the same queue.
        new Thread(() -> {

            while (true) {

                try {
                    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1000); // 每批最多收集1000毫秒

                    List<SysTradeLog> billList = new ArrayList<SysTradeLog>();

                    // The deadline check compares the difference with zero rather than comparing
                    // the two times, which stays correct if nanoTime wraps. A window ends at
                    // whichever comes first: the one-second deadline or more than 200 records.
                    while (deadline - System.nanoTime() >= 0 && billList.size() <= LOG_SUMMIT_NUMBER) {

                        // Waiting at most 100 ms lets the loop recheck the deadline; with an empty
                        // queue, a window ends after about ten empty polls.
                        SysTradeLog billMessage = tradeLogs.poll(100, TimeUnit.MILLISECONDS);

                        if (billMessage != null) {
                            billList.add(billMessage);
                        }
                    }

                    // An empty window writes nothing. A non-empty batch is sent through
                    // getInstance() because init is static and has no instance of its own.
                    if (billList.size() > 0) {
                        logger.info("写入tradeLog长度{}", billList.size());
                        getInstance().saveLogBatch(billList);
                    }
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);

                }
            }
        }, "AMS-tradeLogInsert").start();
    }

    /**
     * 异步记录交易日志(放入缓存队列)
     *
     * @param tradeLog 交易日志
     */
    public void asynAddLog(SysTradeLog tradeLog) {

        // The size limit applies only while SysBaseDefine.DATABASE_AVAILABLE is true; otherwise
        // the queue keeps growing. Example: with 1,000,001 records queued and the flag true, this
        // record is rejected through ExceptionUtil.throwAppException and not queued.
        if (tradeLogs.size() > LOG_MAX_COUNT_NUMBER && SysBaseDefine.DATABASE_AVAILABLE) {
            ExceptionUtil.throwAppException("累计未处理交易日志条数[" + tradeLogs.size() + "],超出日志保存能力");
        }

        tradeLogs.add(tradeLog);
    }

    /**
     * 同步记录交易日志
     *
     * @param tradeLog 交易日志
     */
    public void synAddLog(SysTradeLog tradeLog) {
        getInstance().saveLog(tradeLog);
    }

    /**
     * 在独立事务中更新交易日志
     *
     * @param tradeLog 交易日志
     */
    public void updateLog(SysTradeLog tradeLog) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // REQUIRES_NEW suspends any caller transaction, so this update commits or rolls back on
        // its own, and a later rollback by the caller does not undo it.
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            SysTradeLogExample example = new SysTradeLogExample();
            // Rows are matched on reqDate, tradeCode and transSeq together, and every matching row
            // receives the non-null fields of tradeLog.
            example.createCriteria().andReqDateEqualTo(tradeLog.getReqDate())
                   .andTradeCodeEqualTo(tradeLog.getTradeCode())
                   .andTransSeqEqualTo(tradeLog.getTransSeq());
            tradeLogDAO.updateByExampleSelective(tradeLog, example);
            transactionManager.commit(status);
        } catch (Throwable e) {
            transactionManager.rollback(status);
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 在独立事务中写入交易日志
     *
     * @param tradeLog 交易日志
     */
    public void saveLog(SysTradeLog tradeLog) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            tradeLogDAO.insert(tradeLog);
            transactionManager.commit(status);

        } catch (Throwable e) {
            transactionManager.rollback(status);
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 批量写入
     *
     * @param tradeLogs 交易日志列表
     */
    @Async
    public void saveLogBatch(List<SysTradeLog> tradeLogs) {
        if (null == tradeLogs || tradeLogs.size() == 0) {
            return;
        }

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            // All records go in one insertBatch call inside one new transaction, so a single
            // failing record rolls back the whole batch.
            tradeLogDAO.insertBatch(tradeLogs);
            transactionManager.commit(status);

        } catch (Throwable e) {
            transactionManager.rollback(status);
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 根据请求流水或业务标识，查询交易日志信息
     *
     * @param reqSys   请求系统
     * @param reqDate  请求日期，使用请求流水查询时不能为空
     * @param reqSeq   请求流水
     * @param busiSign 业务标识
     * @return 交易日志
     */
    public SysTradeLog selectSysTradeLog(String reqSys,
                                         String reqDate,
                                         String reqSeq,
                                         String busiSign) {

        // Example: a call with neither reqSeq nor busiSign is rejected. A call with only busiSign
        // passes even without reqDate. A call with only reqSeq passes only if reqDate is also
        // given.
        if (AmsUtils.isNull(reqSeq) && AmsUtils.isNull(busiSign)) {
            ExceptionUtil.throwAppException("请求流水和业务标识不能同时为空");
        }

        if (AmsUtils.isNotNull(reqSeq) && AmsUtils.isNull(reqDate)) {
            ExceptionUtil.throwAppException("使用请求流水查询是请求日期不能为空");
        }

        return tradeLogDAO.selectSysTradeLog(reqSys, reqDate, reqSeq, busiSign);
    }

    /**
     * 删除指定日期之前的交易日志
     *
     * @param date 日期
     * @return 删除条数
     */
    public Integer deleteSysTradeLogBeforeCertainDate(String date) {
        AmsAssert.notNull(date, "日期不能为空");

        SysTradeLogExample example = new SysTradeLogExample();
        Criteria c = example.createCriteria();
        // The comparison is strictly less than, so rows whose reqDate equals date are kept; the
        // database performs the comparison on the column.
        c.andReqDateLessThan(date);
        return tradeLogDAO.deleteByExample(example);
    }
}
