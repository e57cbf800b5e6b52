/*
 * Holds one lazily created TradeContext for the whole process; getInstance is synchronized, so
 * concurrent first calls still create only one.
 */
package cn.selrevan.ams.factory.domain;

/**
 * 交易级上下文信息
 */
public class TradeContext {

    private TradeContext() {}

    private static TradeContext singleton = null;

    public static synchronized TradeContext getInstance() {
        if (singleton == null) {
            singleton = new TradeContext();
        }
        return singleton;
    }

}
