package cn.selrevan.ams.util;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import cn.selrevan.ams.support.exception.AppException;

/**
 * 日期工具, 方法名中的数字为结果字符串的长度
 */
public final class AmsDateUtils {

    private AmsDateUtils() {
    }

    /**
     * 按格式输出日期
     *
     * @param date    日期
     * @param pattern 格式, 如 yyyyMMdd
     */
    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }

    /**
     * 按格式严格解析日期
     *
     * @param dateStr 日期字符串
     * @param pattern 格式, 如 yyyyMMdd
     */
    public static Date parseDate(String dateStr, String pattern) {
        try {
            return DateUtils.parseDateStrictly(dateStr, pattern);
        } catch (ParseException e) {
            throw new AppException("日期[" + dateStr + "]不符合格式[" + pattern + "]", e);
        }
    }

    /**
     * 当前日期, yyMMdd
     */
    public static String getCurrentDate6() {
        return format(new Date(), "yyMMdd");
    }

    /**
     * 当前日期, yyyyMMdd
     */
    public static String getCurrentDate8() {
        return format(new Date(), "yyyyMMdd");
    }

    /**
     * 当前时间, yyyyMMddHHmmss
     */
    public static String getCurrentTime14() {
        return format(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * 带分隔的时间, yyyy-MM-dd HH:mm:ss
     *
     * @param date 日期
     */
    public static String getString18(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 交易日期, 取当前日期, yyyyMMdd
     */
    public static String getBusiDate() {
        return getCurrentDate8();
    }

    /**
     * 上交易日, 取交易日期的前一天, yyyyMMdd
     */
    public static String getLbatDate() {
        return format(DateUtils.addDays(new Date(), -1), "yyyyMMdd");
    }

    /**
     * 下交易日, 取交易日期的后一天, yyyyMMdd
     */
    public static String getNbatDate() {
        return format(DateUtils.addDays(new Date(), 1), "yyyyMMdd");
    }
}
