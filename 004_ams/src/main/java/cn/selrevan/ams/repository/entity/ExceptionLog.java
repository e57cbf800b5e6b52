/*
 * Mutable row bean for one exception log entry: transaction serial, error code and message, error
 * date and time as separate strings, and user info. It has no id property, which
 * saveOrUpdateByPrimaryKey reads.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 异常日志(sys_exception_log)
 */
public class ExceptionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 交易流水 */
    private String transSeq;

    /** 错误码 */
    private String errorCode;

    /** 错误信息 */
    private String errorMsg;

    /** 错误日期 yyyyMMdd */
    private String errorDate;

    /** 错误时间 HHmmss */
    private String errorTime;

    /** 用户信息 */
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

    /**
     * errorDate and errorTime are separate strings in yyyyMMdd and HHmmss form; nothing here
     * checks their format.
     */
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
