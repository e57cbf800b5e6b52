/*
 * Answers working-day questions by handing each one to the CommCalendarDAO bean, which is fetched
 * from AppContext on every call. Each query has a String form that takes yyyyMMdd dates and a Date
 * form. The Date form formats its arguments with that pattern and calls the String form, so every
 * lookup reaches the DAO as a day string and the time of day is dropped. Which days count as work
 * days or holidays is decided by the calendar data behind the DAO.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.dao.CommCalendarDAO;

import java.util.Date;

/**
 * 获取工作日等日期相关信息
 *
 */
public class AmsCalendarUtils {

    /**
     * This is the calendar date-type code that marks a working day, and isWorkDay compares the
     * DAO's result against it.
     */
    public final static String WORK_DAY_STRING = "0";
    public final static String HOLI_DAY_STRING = "1";

    /**
     * 验证是否工作日
     *
     * @param currDateStr
     * @return
     */
    public static Boolean isWorkDay(String currDateStr) {
        String dateType = AppContext.getBean(CommCalendarDAO.class).selectDataTypeByDataStr(currDateStr);
        // Calling equals on the constant means any other type, null included, yields false instead
        // of throwing.
        if (WORK_DAY_STRING.equals(dateType)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否工作日
     *
     * @param currDate
     * @return
     */
    public static Boolean isWorkDay(Date currDate) {
        String currDateStr = AmsDateUtils.format(currDate, "yyyyMMdd");
        return isWorkDay(currDateStr);
    }

    //获取下一个工作日
    public static String getNextWorkDay(String currDateStr) {
        return AppContext.getBean(CommCalendarDAO.class).selectNextWorkDay(currDateStr);
    }

    //获取下一个工作日
    public static Date getNextWorkDay(Date currDate) {
        String currDateStr = AmsDateUtils.format(currDate, "yyyyMMdd");
        String nextWorkDayStr = getNextWorkDay(currDateStr);
        // The DAO's next-working-day string is parsed back with the same yyyyMMdd pattern that was
        // used to build the query.
        return AmsDateUtils.parseDate(nextWorkDayStr, "yyyyMMdd");
    }

    //计算两个日期之间的工作日数
    public static Integer countWorkDays(String startDateStr, String endDateStr) {
        // Whether the start and end days are included in the count is decided by the DAO query.
        return AppContext.getBean(CommCalendarDAO.class).countWorkDays(startDateStr, endDateStr);
    }

    //计算两个日期之间的工作日数
    public static Integer countWorkDays(Date startDate, Date endDate) {
        String startDateStr = AmsDateUtils.format(startDate, "yyyyMMdd");
        String endDateStr = AmsDateUtils.format(endDate, "yyyyMMdd");
        return countWorkDays(startDateStr, endDateStr);

    }

    //计算两个日期之间的休息日数
    public static Integer countHolidayDays(String startDateStr, String endDateStr) {
        return AppContext.getBean(CommCalendarDAO.class).countHolidayDays(startDateStr, endDateStr);
    }

    //计算两个日期之间的休息日数
    public static Integer countHolidayDays(Date startDate, Date endDate) {
        String startDateStr = AmsDateUtils.format(startDate, "yyyyMMdd");
        String endDateStr = AmsDateUtils.format(endDate, "yyyyMMdd");
        return countHolidayDays(startDateStr, endDateStr);
    }

    //计算两个日期之间的日历日数
    public static Integer countDays(String startDateStr, String endDateStr) {
        return AppContext.getBean(CommCalendarDAO.class).countDays(startDateStr, endDateStr);
    }

    //计算两个日期之间的日历日数
    public static Integer countDays(Date startDate, Date endDate) {
        String startDateStr = AmsDateUtils.format(startDate, "yyyyMMdd");
        String endDateStr = AmsDateUtils.format(endDate, "yyyyMMdd");
        return countDays(startDateStr, endDateStr);
    }

}
