/*
 * Serves the operations trades: it reads the system info record through SysInfoDAO, lists the
 * components held in the component context, and reads or changes logger levels at runtime. The DAO
 * and LogLevelService are autowired, so callers get the container-managed bean from getInstance;
 * an instance made with new would have both fields null. changeLogLevel works directly on the
 * Logback LoggerContext, while getLoggerList hands its filter to LogLevelService.
 */
package cn.selrevan.ams.application;

import ch.qos.logback.classic.LoggerContext;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.bo.LogLevelInfo;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.repository.dao.SysInfoDAO;
import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.service.LogLevelService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;
import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.annotation.enums.TradeType;
import cn.selrevan.ams.support.component.AmsComponentInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 运维相关交易管理类
 *
 */
@Interaction(groupName = "ZZ.AMS.CORE.OPS")
public class BusinessOpsManager {

    private static final Logger logger = LoggerFactory.getLogger(BusinessOpsManager.class);

    @Autowired
    private SysInfoDAO sysInfoDAO;
    @Autowired
    private LogLevelService logLevelService;

    @Uncheck
    public static BusinessOpsManager getInstance() {
        logger.debug("Instance BusinessManager");
        // Returns the bean registered in AppContext rather than constructing one, which keeps the
        // injected fields populated.
        return AppContext.getBean(BusinessOpsManager.class);
    }

    @Trader(tradeCode = "OPS001", tradeName = "查询应用信息", tradeType = TradeType.TYPE_QUERY)
    public SysInfo appInfo() {
        return sysInfoDAO.selectSysInfo();
    }

    @Trader(tradeCode = "OPS002", tradeName = "获取组件列表", tradeType = TradeType.TYPE_QUERY)
    public PageResponse<AmsComponentInfo> componentList() {
        // The component list is fetched twice: once for the page content and once to give its size
        // as the total count.
        return PageResponse.build(AmsContextHolder.getComponentContext().getComponents(),
                AmsContextHolder.getComponentContext().getComponents().size());
    }

    @Trader(tradeCode = "OPS003", tradeName = "更改日志级别",tradeNode = TradeNode.ALL, tradeType = TradeType.TYPE_QUERY)
    public void changeLogLevel(LogLevelInfo logLevelInfo) {
        // The cast requires SLF4J to be bound to Logback; under any other binding it throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
        // Logback creates the named logger if it does not exist yet, so an unknown package name
        // still gets a logger with this level.
        loggerContext.getLogger(logLevelInfo.getPackageName()).setLevel(logLevelInfo.getLevel());
    }

    @Trader(tradeCode = "OPS004", tradeName = "查看日志级别", tradeType = TradeType.TYPE_QUERY)
    public List<Map<String, String>> getLoggerList(LogLevelInfo logLevelInfo) {
        // Package name and level name are passed through unchanged; the filtering happens in
        // LogLevelService.
        return logLevelService.getLoggerList(logLevelInfo.getPackageName(), logLevelInfo.getLevelName());
    }

}
