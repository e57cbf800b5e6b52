/*
 * Stores a per-thread TradeNode; a value set here overrides the Trader annotation's node for code
 * running on the same thread.
 */
package cn.selrevan.ams.support.trade;

import cn.selrevan.ams.support.annotation.enums.TradeNode;

/**
 * 交易工具类: 保存当前线程的交易节点, 设置后优先于@Trader#tradeNode生效
 */
public class TradeUtil {

    private static final ThreadLocal<TradeNode> TRADE_NODE = new ThreadLocal<TradeNode>();

    private TradeUtil() {
    }

    /**
     * 当前线程指定的交易节点, 未指定时为null
     */
    public static TradeNode getTradeNode() {
        return TRADE_NODE.get();
    }

    /**
     * 指定当前线程的交易节点, 传入null即取消指定
     */
    public static void setTradeNode(TradeNode tradeNode) {
        // Removing rather than storing null leaves nothing behind on pooled threads.
        if (null == tradeNode) {
            TRADE_NODE.remove();
        } else {
            TRADE_NODE.set(tradeNode);
        }
    }
}
