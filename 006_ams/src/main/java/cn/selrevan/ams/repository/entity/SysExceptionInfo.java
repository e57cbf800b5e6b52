/*
 * Holds one error definition pairing an errorCode with the errorText shown to users; it is a
 * serializable bean whose accessors read and write fields with no checks.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 异常定义(sys_exception_info)
 */
public class SysExceptionInfo implements Serializable {

    /**
     * Kept fixed so the serialized form keeps this version number when fields change.
     */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 错误码 */
    private String errorCode;

    /** 用户提示信息 */
    private String errorText;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
