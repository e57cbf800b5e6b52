/*
 * Holds test trades. test1001 returns the logger list for an empty package name and the ERROR
 * level. testPartition turns each partition item into an ExceptionLog row, inserts it and returns
 * the items. testAssign logs the bound local IP, so the log shows which server ran it.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.dao.SysExceptionLogDAO;
import cn.selrevan.ams.repository.entity.ExceptionLog;
import cn.selrevan.ams.service.LogLevelService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;
import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;
import cn.selrevan.ams.util.AmsBeanUtils;
import cn.selrevan.ams.util.AmsIpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 测试相关交易管理类
 *
 */
@Interaction(groupName = "ZZ.AMS.CORE.TEST")
public class BusinessTestManager {

    private static final Logger logger = LoggerFactory.getLogger(BusinessTestManager.class);

    @Autowired
    private LogLevelService logLevelService;

    @Uncheck
    public static BusinessTestManager getInstance() {
        logger.debug("Instance BusinessManager");
        return AppContext.getBean(BusinessTestManager.class);
    }

    @Trader(tradeCode = "TEST_1001", tradeName = "测试集群", tradeNode = TradeNode.ALL)
    public List<Map<String, String>> test1001() {
        // The empty package name and the "ERROR" level name go to LogLevelService as they are.
        return logLevelService.getLoggerList("", "ERROR");
    }

    @Trader(tradeCode = "TEST_PARTITION", tradeName = "测试分片执行", tradeNode = TradeNode.PARTITION)
    public List testPartition(List<? extends PartitionItem> input) {

        // Collects the original input items, not the ExceptionLog copies, in input order.
        List<PartitionItem> rt = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            PartitionItem partitionItem = input.get(i);
            ExceptionLog exceptionLog = new ExceptionLog();
            // The target comes first: the new ExceptionLog is filled from the partition item's
            // properties.
            AmsBeanUtils.copyProperties(exceptionLog, partitionItem);
            try {
                // Pauses 10 ms per item, so a 100-item partition takes at least one second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interruption the stack trace is printed and the item is still inserted.
                e.printStackTrace();
            }
            // The DAO is looked up from AppContext on each iteration instead of being injected.
            AppContext.getBean(SysExceptionLogDAO.class).insert(exceptionLog);
            rt.add(partitionItem);
        }

        return rt;
    }

    @Trader(tradeCode = "TEST_ASSIGN", tradeName = "测试指定IP地址执行", tradeNode = TradeNode.ASSIGN, nodeIp = "203.0.113.38")
    public void testAssign() {
        logger.info("\n指定IP为[{}]的服务器执行交易", AmsIpUtils.getLocaIp());
    }

}
