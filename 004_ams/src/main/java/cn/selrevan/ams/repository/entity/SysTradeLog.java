/*
 * Carries one trade log row: requesting system, request date and sequence, trade code and name,
 * transaction sequence and a business sign. TradeAspect fills every field except id, busiSign and
 * tradeCount. It uses one generated sequence for both reqSeq and transSeq, and that sequence's
 * first eight characters as reqDate. tradeCount is not a table column; it carries a count result
 * from statistics queries.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 交易日志(sys_trade_log)
 */
public class SysTradeLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 请求系统 */
    private String reqSys;

    /** 请求日期 yyyyMMdd */
    private String reqDate;

    /** 请求流水 */
    private String reqSeq;

    /** 交易码 */
    private String tradeCode;

    /** 交易名称 */
    private String tradeName;

    /** 交易流水 */
    private String transSeq;

    /** 业务标识 */
    private String busiSign;

    /** 统计结果: 交易笔数(非表字段) */
    private Integer tradeCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getReqSys() {
        return reqSys;
    }

    public void setReqSys(String reqSys) {
        this.reqSys = reqSys;
    }

    /**
     * The value is fixed-width yyyyMMdd digits, so plain string comparison orders dates correctly,
     * which andReqDateLessThan relies on.
     */
    public String getReqDate() {
        return reqDate;
    }

    public void setReqDate(String reqDate) {
        this.reqDate = reqDate;
    }

    public String getReqSeq() {
        return reqSeq;
    }

    public void setReqSeq(String reqSeq) {
        this.reqSeq = reqSeq;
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

    public String getTransSeq() {
        return transSeq;
    }

    public void setTransSeq(String transSeq) {
        this.transSeq = transSeq;
    }

    public String getBusiSign() {
        return busiSign;
    }

    public void setBusiSign(String busiSign) {
        this.busiSign = busiSign;
    }

    public Integer getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(Integer tradeCount) {
        this.tradeCount = tradeCount;
    }
}
