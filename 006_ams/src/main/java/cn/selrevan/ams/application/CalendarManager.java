/*
 * Exposes one web trade, CA1001, that hands a map of calendar day updates to CalendarService for
 * holiday maintenance; the class holds no state beyond that injected service.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.service.CalendarService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

@Lazy(false)
@Interaction(groupName = "ZZ.AMS.WEB.CALENDAR")
public class CalendarManager {
	private final static Logger logger = LoggerFactory.getLogger(CalendarManager.class);
	@Autowired
	private CalendarService calendarService;
	
	/**
	 * 节假日维护
	 */
	@Trader(tradeCode = "CA1001", tradeName = "节假日维护")
	public void updateCalendar(Map<String, String> updateDays) {
		// The map is forwarded as is; its keys and values are interpreted by the service.
		calendarService.updateCalendar(updateDays);
	}
}
