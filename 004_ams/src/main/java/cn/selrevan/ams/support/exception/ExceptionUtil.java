/*
 * Static helpers that throw AppException in several forms, log a throwable, and map error codes to
 * user messages. initExceptionText rebuilds the message table and swaps it in through a volatile
 * field. As a result, getUserErrorText reads either the old table or the complete new one.
 */
package cn.selrevan.ams.support.exception;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 异常工具类：抛出平台异常、打印异常、提供错误码对应的用户提示信息
 */
public final class ExceptionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ExceptionUtil.class);

    /**
     * 错误码 -> 用户提示信息，由initExceptionText整体替换
     */
    private static volatile Map<String, String> exceptionTexts = new HashMap<>();

    private ExceptionUtil() {
    }

    /**
     * 抛出默认错误码的平台异常
     *
     * @param message 异常信息
     */
    public static void throwAppException(String message) {
        throw new AppException(message);
    }

    /**
     * 抛出指定错误码的平台异常
     *
     * @param message   异常信息
     * @param errorCode 错误码
     */
    public static void throwAppException(String message, ErrorCode errorCode) {
        // errorCode must not be null; its getCode value becomes the exception's code.
        throw new AppException(errorCode.getCode(), message);
    }

    /**
     * 包装原因异常后抛出平台异常
     *
     * @param message 异常信息
     * @param cause   原因
     */
    public static void throwAppException(String message, Throwable cause) {
        throw new AppException(message, cause);
    }

    /**
     * 抛出平台异常，已是平台异常的原样抛出
     *
     * @param cause 原因
     */
    public static void throwAppException(Throwable cause) {
        // Only AppException passes through unchanged; any other throwable, including
        // BusinessException, is wrapped with the default code.
        if (cause instanceof AppException) {
            throw (AppException) cause;
        }
        throw new AppException(cause);
    }

    /**
     * 将异常堆栈输出到错误日志
     *
     * @param throwable 异常
     */
    public static void printStackTrace(Throwable throwable) {
        logger.error(throwable.getMessage(), throwable);
    }

    /**
     * 获取错误码对应的用户提示信息
     *
     * @param errorCode 错误码
     * @return 提示信息，未定义时返回null
     */
    public static String getUserErrorText(String errorCode) {
        // Returns null both for an unknown code and for a code that was loaded with a null text.
        return exceptionTexts.get(errorCode);
    }

    /**
     * 加载异常定义(sys_exception_info)，每项按bean属性errorCode、errorText读取
     *
     * @param exceptionInfos 异常定义列表
     */
    public static void initExceptionText(List<?> exceptionInfos) {
        Map<String, String> texts = new HashMap<>();
        for (Object exceptionInfo : exceptionInfos) {
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(exceptionInfo);
            Object code = wrapper.getPropertyValue("errorCode");
            Object text = wrapper.getPropertyValue("errorText");
            // Entries without a code are skipped, and a repeated code keeps the later text. A bean
            // lacking either property makes BeanWrapper throw. In that case the previous table
            // stays in place, because the swap comes after the loop.
            if (code != null) {
                texts.put(code.toString(), text == null ? null : text.toString());
            }
        }
        exceptionTexts = texts;
        logger.info("加载异常定义[{}]条", texts.size());
    }
}
