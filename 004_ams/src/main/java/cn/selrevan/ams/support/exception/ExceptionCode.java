/*
 * Error codes as an enum, each constant carrying a four-digit string, grouped by area in the
 * comments.
 */
package cn.selrevan.ams.support.exception;

public enum ExceptionCode implements ErrorCode {
    // 未明确业务异常
    DEFAULT_EXCEPTION("9999"),
    // 未定义异常
    UNDEFINED_EXCEPTION("9990"),
    /**
     * =================================================================================
     * ams异常
     */
    NOTFOUND_DATA_BUS("0001"),
    SEQ_VALUE_NO_NOT_FOUND("0002"),
    PARAM_VALIDATE_FAIL("0003"),
    /**
     * =================================================================================
     * 1.交易层
     */
    JSON_PARSE_EXCEPTION("1005"),

    /**
     * =================================================================================
     * 9.CORE
     *
     */
    PROCESSING_RETRY("9001"),

    /**
     * =================================================================================
     * 7.networkservice 网络服务
     * <p>
     */
    AUTH_INSUFFLCIENT("7001"),
    /**
     * The lone semicolon ends the constant list, so new codes can be added above it.
     */
    ;
    /**
     * Fixed at construction; getCode and toString both return it.
     */
    private final String code;

    ExceptionCode(final String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return this.code;
    }

    /**
     * Returns the code rather than the constant name, so string concatenation with
     * PARAM_VALIDATE_FAIL yields "0003", not "PARAM_VALIDATE_FAIL".
     */
    @Override
    public String toString() {
        return this.code;
    }

}
