/*
 * Declares calendar queries and updates on top of the inherited entity, Example and Integer-key
 * typing. Most methods take a Map whose keys the mapped statements read by name. The three count
 * methods bind startDate and endDate through @Param, so statements can refer to them by those
 * names. selectNextWorkDay takes a single date string.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommCalendar;
import cn.selrevan.ams.repository.entity.CommCalendarExample;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CommCalendarMapper extends BaseMapper<CommCalendar, CommCalendarExample, Integer> {
	
	List<String> getSundayAndSatuday(Map<Object, Object> map);

	List<CommCalendar> selectOne(Map<String, String> map);

	Integer updateDateTypeByRemark(Map<String, String> map);

	Integer clearRemark(Map<String, String> map);

	List<CommCalendar> checkConflits(Map<String, String> map);

	String selectDataType(Map<String, String> map);

	Integer addTypeCalendar(Map<String, String> map);

	Integer upuserCalendar(Map<String, String> map);

	/**
	 * Takes a HashMap rather than a Map, so callers must pass that concrete type.
	 */
	Integer updateCalendar(HashMap<String, String> hashMap);

	List<String> checkHoliday(Map<String, String> map);

	List<String> selectSysId(Map<String, String> map);

	String selectNextWorkDay(String dateString);

	/**
	 * 统计起止日期之间的工作日天数
	 */
	Integer countWorkDays(@Param("startDate") String startDate,@Param("endDate") String endDate);

	/**
	 * 统计起止日期之间的节假日天数
	 */
	Integer countHolidayDays(@Param("startDate") String startDate,@Param("endDate") String endDate);

	Integer countDays(@Param("startDate") String startDate,@Param("endDate") String endDate);
}
