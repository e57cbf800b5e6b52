/*
 * Reads the calendar table, mapping a date string to its day type and counting days between two
 * dates. Most methods hand their arguments straight to the injected mapper's custom queries. The
 * day-type lookup instead builds a criteria query and runs it through the inherited
 * selectOneByExample.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.CommCalendarMapper;
import cn.selrevan.ams.repository.entity.CommCalendar;
import cn.selrevan.ams.repository.entity.CommCalendarExample;
import cn.selrevan.ams.util.AmsAssert;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class CommCalendarDAO extends BaseMyBatisDAO<CommCalendar, CommCalendarExample, Integer> {

    @Autowired
    private CommCalendarMapper mapper;

    public CommCalendarDAO() {
        this.entityClass = CommCalendar.class;
    }

    @Override
    public CommCalendarMapper getMapper() {
        return mapper;
    }

    // 查询指定范围内的周六周日
    public List<String> getSundayAndSatuday(Map<Object, Object> map) {
        return mapper.getSundayAndSatuday(map);
    }

    // 查询当前日期之后的下一个工作日
    public String selectNextWorkDay(String currDate) {
        return mapper.selectNextWorkDay(currDate);
    }

    /**
     * Finds the one calendar row whose date string equals currDate and returns its type. Both the
     * row and its type are checked with AmsAssert.notNull, and each message names the date that
     * failed.
     */
    public String selectDataTypeByDataStr(String currDate) {
        CommCalendarExample example = new CommCalendarExample();
        example.createCriteria().andDataStrEqualTo(currDate);
        CommCalendar commCalendar = selectOneByExample(example);
        AmsAssert.notNull(commCalendar, "日期字符串[" + currDate + "]格式不正确或不在日历范围内");
        AmsAssert.notNull(commCalendar.getDataType(), "日期[" + currDate + "]的类型不能为空");
        return commCalendar.getDataType();
    }

    /**
     * The three counters pass the start and end strings unchanged to mapper queries, so how the
     * range bounds are treated is set in those queries.
     */
    public Integer countWorkDays(String startDate, String endDate) {
        return mapper.countWorkDays(startDate, endDate);
    }

    public Integer countHolidayDays(String startDate, String endDate) {
        return mapper.countHolidayDays(startDate, endDate);
    }

    public Integer countDays(String startDate, String endDate) {
        return mapper.countDays(startDate, endDate);
    }

}
