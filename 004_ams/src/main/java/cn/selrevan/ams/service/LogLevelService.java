/*
 * Lists the loggers in the Logback context that carry an explicitly set level, as maps with
 * packageName and level keys. The list is then narrowed by an optional name fragment and an
 * optional exact level.
 */
package cn.selrevan.ams.service;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import cn.selrevan.ams.util.AmsCollectionUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 查询代码日志级别信息
 */
@Service
public class LogLevelService {

    /***
     * 查询代码日志级别信息
     *
     * @param packageName 包名过滤条件(不区分大小写)
     * @param level       日志级别过滤条件
     * @return 已设置级别的日志对象列表
     */
    public List<Map<String, String>> getLoggerList(String packageName, String level) {

        List<Map<String, String>> logList = new ArrayList<Map<String, String>>();

        // The cast holds only when SLF4J is bound to Logback; with another binding it throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggerList = loggerContext.getLoggerList();
        for (Logger logger : loggerList) {
            // Loggers that only inherit a level return null here and are left out, so a child
            // logger with no level of its own does not appear.
            if (null != logger.getLevel()) {
                Map<String, String> map = AmsCollectionUtils.newHashMap();
                map.put("packageName", logger.getName());
                map.put("level", String.valueOf(logger.getLevel()));
                logList.add(map);
            }
        }

        // The package filter is a case-insensitive substring match, so "ams" matches
        // "cn.selrevan.AMS.service".
        if (AmsUtils.isNotNull(packageName)) {
            logList = logList.stream()
                             .filter(i -> i.get("packageName").toLowerCase().contains(packageName.toLowerCase()))
                             .collect(Collectors.toList());
        }

        // Level text comes from Logback's Level.toString, which is upper case, so this filter is
        // case-sensitive: "DEBUG" matches but "debug" matches nothing.
        if (AmsUtils.isNotNull(level)) {
            logList = logList.stream()
                             .filter(i -> i.get("level").equals(level))
                             .collect(Collectors.toList());
        }

        return logList;
    }
}
