/*
 * Plain bean of six string fields for an exception log entry, built on PartitionItem so it can act
 * as an item of a partitioned run.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;

/**
 * 分片执行测试数据项，字段与异常日志一致
 */
public class ExceptionLogTest extends PartitionItem {

    /**
     * Keeps the serialized form's version fixed, so an instance written to a stream can still be
     * read after this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields start as null and are kept exactly as set; no setter checks its value.
     */
    private String transSeq;
    private String errorCode;
    private String errorMsg;
    private String errorDate;
    private String errorTime;
    private String userInfo;

    public String getTransSeq() {
        return transSeq;
    }

    public void setTransSeq(String transSeq) {
        this.transSeq = transSeq;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorDate() {
        return errorDate;
    }

    public void setErrorDate(String errorDate) {
        this.errorDate = errorDate;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(String errorTime) {
        this.errorTime = errorTime;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

}
