/*
 * Runs one Trader invocation through an ordered list of TradeLayerFilter instances and then
 * through the method itself. Each filter receives the chain and continues it by calling doFilter
 * again. When the filters run out, the join point proceeds inside a TransactionTemplate
 * transaction, and checked exceptions are carried across it so that they also trigger a rollback.
 */
package cn.selrevan.ams.support.trade.filter;

import cn.selrevan.ams.support.annotation.Trader;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 交易过滤链: 按优先级依次经过各个过滤层, 最后在交易事务中执行交易方法本身
 */
public class TradeFilterChain {

    private final ProceedingJoinPoint joinPoint;

    private final Trader traderAnnotation;

    /**
     * 已按优先级排序(数字小者在前)
     */
    private final List<TradeLayerFilter> filters;

    private final TransactionTemplate transactionTemplate;

    /**
     * A mutable cursor, so a chain instance serves exactly one invocation and cannot be reused.
     */
    private int index = 0;

    public TradeFilterChain(ProceedingJoinPoint joinPoint, Trader traderAnnotation,
                            List<TradeLayerFilter> filters, TransactionTemplate transactionTemplate) {
        this.joinPoint = joinPoint;
        this.traderAnnotation = traderAnnotation;
        this.filters = filters;
        this.transactionTemplate = transactionTemplate;
    }

    public ProceedingJoinPoint getJoinPoint() {
        return joinPoint;
    }

    public Trader getTraderAnnotation() {
        return traderAnnotation;
    }

    /**
     * 交给下一个过滤层; 过滤层走完后在事务中执行交易方法
     */
    public Object doFilter(TradeFilterChain chain) throws Throwable {
        // Works on the passed chain's state, not on this instance. The index advances before the
        // filter runs, so a filter that calls doFilter reaches the next filter. A filter that
        // returns without calling doFilter ends the chain without running the method.
        if (chain.index < chain.filters.size()) {
            return chain.filters.get(chain.index++).doFilter(chain);
        }
        try {
            // TransactionTemplate rolls back when the callback throws an unchecked exception.
            // Wrapping a checked exception in CheckedHolder makes it roll back too.
            return chain.transactionTemplate.execute(status -> {
                try {
                    return chain.joinPoint.proceed();
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    // 受检异常也回滚, 出事务后还原
                    throw new CheckedHolder(e);
                }
            });
        } catch (CheckedHolder holder) {
            // Unwraps the holder after the transaction has ended, so callers see the original
            // checked exception.
            throw holder.getCause();
        }
    }

    /**
     * 在事务回调中携带受检异常
     */
    private static class CheckedHolder extends RuntimeException {
        private static final long serialVersionUID = 1L;

        CheckedHolder(Throwable cause) {
            super(cause);
        }
    }
}
