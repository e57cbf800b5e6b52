/*
 * Runtime exception that requires an explicit error code and message; unlike AppException it has
 * no default code and no cause constructor.
 */
package cn.selrevan.ams.support.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException implements SystemException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public BusinessException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
