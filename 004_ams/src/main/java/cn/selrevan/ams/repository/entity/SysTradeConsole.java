/*
 * Holds one row of the trade flow-control table: a trade code with its name, concurrency limit,
 * per-second rate limit and status. TradeConsoleService loads every row and passes each one into a
 * StableControl stored under its trade code, so the trade code is the lookup key for flow control.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 交易流量控制(sys_trade_console)
 */
public class SysTradeConsole implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 交易码 */
    private String tradeCode;

    /** 交易名称 */
    private String tradeName;

    /** 最大并发数 */
    private Integer maxExec;

    /** 每秒最大流量 */
    private Integer maxRate;

    /** 交易状态 */
    private String tradeStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    /**
     * The concurrency and rate limits are boxed Integers, so a null column reaches the caller as
     * null, not as zero.
     */
    public Integer getMaxExec() {
        return maxExec;
    }

    public void setMaxExec(Integer maxExec) {
        this.maxExec = maxExec;
    }

    public Integer getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(Integer maxRate) {
        this.maxRate = maxRate;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
