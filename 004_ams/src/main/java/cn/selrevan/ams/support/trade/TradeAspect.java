/*
 * Wraps each Trader-annotated method in classes marked Interaction or HandleService. On the
 * outermost call of a trade code on a thread, it first takes the rate and concurrency slots from
 * that code's StableControl. It then builds a TradeFilterChain with the sorted filters and a
 * TransactionTemplate and runs it. Afterwards it releases the slot and writes a trade log row. A
 * re-entry with the same code on the same thread skips flow control and logging. The thread-local
 * marker is restored after each call, so nested trades with other codes are controlled on their
 * own.
 */
package cn.selrevan.ams.support.trade;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.service.LogManageService;
import cn.selrevan.ams.store.stable.StableControl;
import cn.selrevan.ams.store.stable.TradeConsoleService;
import cn.selrevan.ams.support.annotation.TradeFilter;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.enums.MonitorLevel;
import cn.selrevan.ams.support.trade.filter.TradeFilterChain;
import cn.selrevan.ams.support.trade.filter.TradeLayerFilter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 交易层: 拦截@Interaction/@HandleService类中的@Trader方法,
 * 依次做流量/并发控制、交易过滤链、事务内执行交易, 并记录交易日志
 */
@Aspect
@Component
public class TradeAspect {

    private static final Logger logger = LoggerFactory.getLogger(TradeAspect.class);

    private static final DateTimeFormatter SEQ_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * Shared across all threads; its low six digits end every log sequence.
     */
    private static final AtomicLong SEQ_COUNTER = new AtomicLong();

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private TradeConsoleService tradeConsoleService;

    @Autowired
    private LogManageService logManageService;

    /**
     * 本线程正在流控并记录日志的交易码; 未启用集群时分片/指定节点交易由TradeService在本线程
     * 再次进入本切面执行, 该次不再重复流控和记录日志
     */
    private static final ThreadLocal<String> CONTROLLED_TRADE = new ThreadLocal<String>();

    /**
     * 标注了TradeFilter的过滤层, 按priority升序; 首次交易时加载
     */
    private volatile List<TradeLayerFilter> filters;

    @Around("@annotation(trader) && (@within(cn.selrevan.ams.support.annotation.Interaction)"
            + " || @within(cn.selrevan.ams.support.annotation.HandleService))")
    public Object aroundTrade(ProceedingJoinPoint joinPoint, Trader trader) throws Throwable {
        // Set on every entry, including re-entries, before any check runs.
        DataBus.setTrader(trader);
        String controlledTrade = CONTROLLED_TRADE.get();
        // The same code is already under control on this thread, so the chain runs directly, with
        // no flow control and no log row.
        if (trader.tradeCode().equals(controlledTrade)) {
            TradeFilterChain chain = new TradeFilterChain(joinPoint, trader, getFilters(), transactionTemplate(trader));
            return chain.doFilter(chain);
        }
        // The previous value stays in controlledTrade and is restored in finally. A nested call
        // with a different code is controlled and logged separately.
        CONTROLLED_TRADE.set(trader.tradeCode());
        StableControl stableControl = tradeConsoleService.get(trader.tradeCode());
        boolean concAcquired = false;
        try {
            if (null != stableControl) {
                // Rate is acquired first, then concurrency. The release flag is set as soon as the
                // rate call returns, so finally calls release whenever the rate step has passed. A
                // throw from either acquire still reaches finally, which writes the log.
                stableControl.tryAcquireRate();
                concAcquired = true;
                stableControl.tryAcquireConc();
            }
            TradeFilterChain chain = new TradeFilterChain(joinPoint, trader, getFilters(), transactionTemplate(trader));
            return chain.doFilter(chain);
        } finally {
            if (concAcquired) {
                stableControl.release();
            }
            // This runs in finally, so a trade that throws is logged too.
            writeLog(trader);
            if (null == controlledTrade) {
                // Removing the entry, rather than setting null, leaves no stale entry on a pooled
                // thread.
                CONTROLLED_TRADE.remove();
            } else {
                CONTROLLED_TRADE.set(controlledTrade);
            }
        }
    }

    private TransactionTemplate transactionTemplate(Trader trader) {
        // A new template is built per call. The manager bean is looked up by the name in
        // transactionManager(), and the propagation comes from the annotation.
        TransactionTemplate template = new TransactionTemplate(
                applicationContext.getBean(trader.transactionManager(), PlatformTransactionManager.class));
        template.setPropagationBehavior(trader.propagation().value());
        return template;
    }

    private List<TradeLayerFilter> getFilters() {
        // Lazy load without locking: two threads may both build the list, but each builds an
        // equivalent sorted list and the last write wins.
        if (null == filters) {
            List<TradeLayerFilter> list = new ArrayList<TradeLayerFilter>();
            for (Object bean : applicationContext.getBeansWithAnnotation(TradeFilter.class).values()) {
                if (bean instanceof TradeLayerFilter) {
                    list.add((TradeLayerFilter) bean);
                }
            }
            list.sort(Comparator.comparingInt(TradeAspect::priority));
            filters = list;
        }
        return filters;
    }

    private static int priority(Object filter) {
        // Reads TradeFilter from the target class, so a proxy does not hide the annotation's
        // priority.
        return AnnotationUtils.findAnnotation(AopUtils.getTargetClass(filter), TradeFilter.class).priority();
    }

    /**
     * 记录交易日志(NO_MONITOR不记录); 日志失败不影响交易结果
     */
    private void writeLog(Trader trader) {
        if (MonitorLevel.NO_MONITOR == trader.monitorLevel()) {
            return;
        }
        try {
            LocalDateTime now = LocalDateTime.now();
            // The sequence is the 17-digit timestamp plus six counter digits, 23 characters in
            // all; counter 1234567 contributes 234567. The first eight characters are the yyyyMMdd
            // date.
            String seq = now.format(SEQ_TIME) + String.format("%06d", SEQ_COUNTER.incrementAndGet() % 1000000);
            SysTradeLog tradeLog = new SysTradeLog();
            tradeLog.setReqSys(SysBaseDefine.SYS_ID);
            tradeLog.setReqDate(seq.substring(0, 8));
            tradeLog.setReqSeq(seq);
            tradeLog.setTradeCode(trader.tradeCode());
            tradeLog.setTradeName(trader.tradeName());
            tradeLog.setTransSeq(seq);
            if (trader.synLog()) {
                logManageService.synAddLog(tradeLog);
            } else {
                logManageService.asynAddLog(tradeLog);
            }
        } catch (RuntimeException e) {
            logger.error("交易[" + trader.tradeCode() + "]日志记录失败", e);
        }
    }
}
