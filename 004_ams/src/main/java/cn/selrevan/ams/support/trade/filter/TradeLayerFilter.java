/*
 * One layer of the trade filter chain, returning the trade result.
 */
package cn.selrevan.ams.support.trade.filter;

public interface TradeLayerFilter {

    Object doFilter(TradeFilterChain filterChain) throws Throwable;
}
