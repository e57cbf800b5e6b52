/*
 * Exposes two JSON endpoints that change or list logger levels at runtime. Each reads packageName
 * and level from the request body map, packs them into a LogLevelInfo and hands it to
 * BusinessOpsManager. The change endpoint first parses the level into a logback Level and reports
 * any failure in its response. The list endpoint passes the raw level name through as a filter and
 * wraps the manager's list in a PageResponse.
 */
package cn.selrevan.ams.web.controller;

import ch.qos.logback.classic.Level;

import cn.selrevan.ams.application.BusinessOpsManager;
import cn.selrevan.ams.pojo.bo.LogLevelInfo;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.util.AmsAssert;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 日志控制器
 */
@RestController
@Lazy
public class LogController{
	private static final Logger logger = LoggerFactory.getLogger(LogController.class);

	@Autowired
	private BusinessOpsManager businessManager;

	/**
	 * 动态修改日志级别
	 * URL：/open/loglevel/change
	 */
	@RequestMapping("/open/loglevel/change")
	@ResponseBody
	public Response changeLogLevel(@RequestBody(required = true) HashMap<String, Object> param){
		try {
			String packageName = (String)param.get("packageName");
			String level = (String)param.get("level");
			
			// Logback matches the name case-insensitively, and an unknown or absent name returns
			// the null default rather than a real level. So "debug" becomes DEBUG, while "verbose"
			// or a missing key gives null, which the next check reports with the bad name.
			Level newLevel = Level.toLevel(level, null);
			AmsAssert.notNull(newLevel, "日志级别["+level+"]不存在");
			LogLevelInfo logLevelInfo = new LogLevelInfo();
			logLevelInfo.setPackageName(packageName);
			logLevelInfo.setLevel(newLevel);
			businessManager.changeLogLevel(logLevelInfo);
			
			return Response.buildSucc("包名["+packageName+"]的日志级别已变更为["+newLevel+"]");
			
		}catch (Exception e){
			// Any failure in the block, including a ClassCastException when a body value is not a
			// string, is logged and returned as a fail response carrying the exception message
			// instead of propagating.
			logger.error("动态修改日志级别出错",e);
			return Response.buildFail("动态修改日志级别出错["+e.getMessage()+"]");
		}
	}
	
	/**
	 * 查询日志级别
	 * URL：/open/loglevel/list
	 */
	@RequestMapping("/open/loglevel/list")
	@ResponseBody
	public PageResponse<Map<String,String>> getLogLevel(@RequestBody(required = false) HashMap<String, Object> param){
		// The body is optional, so a request without one leaves both filters null.
		String packageName = param == null ? null : (String)param.get("packageName");
		String level = param == null ? null : (String)param.get("level");
		LogLevelInfo logLevelInfo = new LogLevelInfo();
		logLevelInfo.setPackageName(packageName);
		// Unlike the change endpoint, the level stays an unparsed name here.
		logLevelInfo.setLevelName(level);
		return PageResponse.build(businessManager.getLoggerList(logLevelInfo));
	}
}
