/*
 * Logback pattern converter that outputs SysBaseDefine.SYS_ID for every logging event, without
 * reading the event.
 */
package cn.selrevan.ams.support.log;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import cn.selrevan.ams.portal.SysBaseDefine;

public class SysIdConvert extends ClassicConverter {
    @Override
    public String convert(ILoggingEvent event) {
        return SysBaseDefine.SYS_ID;
    }
}
