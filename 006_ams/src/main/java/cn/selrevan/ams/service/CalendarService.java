/*
 * Sets the day type of existing calendar rows one map entry at a time: the type is checked, the
 * row is found by its date string, and a record holding only its id and the new type is written
 * back.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.repository.dao.CommCalendarDAO;
import cn.selrevan.ams.repository.entity.CommCalendar;
import cn.selrevan.ams.repository.entity.CommCalendarExample;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsCalendarUtils;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 日历(工作日、节假日)维护
 */
@Service
public class CalendarService {

	@Autowired
	private CommCalendarDAO commCalendarDAO;

	/**
	 * 节假日维护
	 *
	 * @param updateDays 日期(yyyyMMdd) -> 日期类型("0"工作日,"1"节假日)
	 */
	public void updateCalendar(Map<String, String> updateDays) {
		// AmsAssert follows the AmsUtils empty rule, so an empty map fails here just as null does.
		AmsAssert.notNull(updateDays, "待维护的日期不能为空");

		for (Map.Entry<String, String> updateDay : updateDays.entrySet()) {
			String dataStr = updateDay.getKey();
			String dataType = updateDay.getValue();
			// Calling equals on the constants means a null type is rejected here instead of
			// raising NullPointerException.
			if (!AmsCalendarUtils.WORK_DAY_STRING.equals(dataType) && !AmsCalendarUtils.HOLI_DAY_STRING.equals(dataType)) {
				ExceptionUtil.throwAppException("日期[" + dataStr + "]的类型[" + dataType + "]不正确，只能为0(工作日)或1(节假日)");
			}

			// A new example for each entry keeps the previous date's condition from carrying over.
			CommCalendarExample example = new CommCalendarExample();
			example.createCriteria().andDataStrEqualTo(dataStr);
			CommCalendar calendar = commCalendarDAO.selectOneByExample(example);
			AmsAssert.notNull(calendar, "日期[" + dataStr + "]格式不正确或不在日历范围内");

			// Only the day type changes; the other columns keep their values.
			CommCalendar updateCalendar = new CommCalendar();
			updateCalendar.setId(calendar.getId());
			updateCalendar.setDataType(dataType);
			commCalendarDAO.updateByPrimaryKeySelective(updateCalendar);
		}
	}
}
