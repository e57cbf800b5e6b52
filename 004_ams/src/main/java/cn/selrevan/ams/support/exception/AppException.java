/*
 * Runtime exception carrying an error code. Constructors without a code take the DEFAULT_EXCEPTION
 * code, and the code cannot change after construction.
 */
package cn.selrevan.ams.support.exception;

/**
 * 平台应用异常，未指定错误码时为默认错误码9999
 */
public class AppException extends RuntimeException implements SystemException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public AppException(String message) {
        this(ExceptionCode.DEFAULT_EXCEPTION.getCode(), message);
    }

    public AppException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = ExceptionCode.DEFAULT_EXCEPTION.getCode();
    }

    /**
     * super(cause) makes the message the cause's toString, since no message is passed.
     */
    public AppException(Throwable cause) {
        super(cause);
        this.errorCode = ExceptionCode.DEFAULT_EXCEPTION.getCode();
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
