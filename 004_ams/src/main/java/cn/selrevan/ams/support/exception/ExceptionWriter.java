/*
 * Records an exception twice: always as an error log line, and, when the application context
 * exists, as a row in the exception log table. The row holds the code, the truncated message,
 * date, time and current login name. Any failure while building or inserting the row is logged as
 * a warning and swallowed, so it does not reach the caller.
 */
package cn.selrevan.ams.support.exception;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.dao.SysExceptionLogDAO;
import cn.selrevan.ams.repository.entity.ExceptionLog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常日志记录：输出错误日志并写入异常日志表(sys_exception_log)
 */
public final class ExceptionWriter {

    private static final Logger logger = LoggerFactory.getLogger(ExceptionWriter.class);

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HHmmss");

    /**
     * 异常信息入库的最大长度
     */
    private static final int MAX_MSG_LENGTH = 1000;

    private ExceptionWriter() {
    }

    /**
     * 记录异常，写库失败只记日志不再抛出
     *
     * @param code 错误码
     * @param msg  异常信息
     * @param e    异常
     */
    public static void writeLog(String code, String msg, Throwable e) {
        logger.error("异常[" + code + "]:" + msg, e);
        try {
            // Without a context no DAO can be obtained, so only the log line is written.
            if (AppContext.getContext() == null) {
                return;
            }
            // One timestamp feeds both the date and the time, so the two columns always agree.
            LocalDateTime now = LocalDateTime.now();
            ExceptionLog exceptionLog = new ExceptionLog();
            exceptionLog.setErrorCode(code);
            // A 1500-character message is stored as its first 1000 characters; null stays null.
            exceptionLog.setErrorMsg(msg != null && msg.length() > MAX_MSG_LENGTH ? msg.substring(0, MAX_MSG_LENGTH) : msg);
            exceptionLog.setErrorDate(now.format(DATE_FORMAT));
            exceptionLog.setErrorTime(now.format(TIME_FORMAT));
            exceptionLog.setUserInfo(currentLoginName());
            AppContext.getBean(SysExceptionLogDAO.class).insert(exceptionLog);
        } catch (Exception ex) {
            logger.warn("异常日志写入失败:" + ex.getMessage(), ex);
        }
    }

    /**
     * 当前登录用户名，无用户时为null
     */
    private static String currentLoginName() {
        try {
            // Any failure along this chain, such as a missing user context, yields null instead of
            // an exception.
            return AmsContextHolder.getUserContext().getUserInfo().getLoginName();
        } catch (Exception ex) {
            return null;
        }
    }
}
