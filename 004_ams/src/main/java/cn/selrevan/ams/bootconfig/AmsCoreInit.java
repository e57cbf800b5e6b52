/*
 * Runs the core startup sequence from a @PostConstruct method, in this order: cache, application
 * configuration, system info, log threads, cluster, component initialization, and finally the
 * database-available flag. The steps fill static SysBaseDefine fields: version, trade node, system
 * id and name, and database availability. A failure while loading system info or starting the
 * cluster is rethrown as IllegalStateException and aborts startup. A missing AppConfiguration bean
 * only logs a warning and other configuration errors are only logged.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.factory.domain.ComponentContext;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.SysInfoDAO;
import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.service.LogManageService;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.config.AppConfiguration;
import cn.selrevan.ams.util.AmsCacheUtils;
import cn.selrevan.ams.util.AmsIpUtils;

import java.util.Arrays;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Eager creation makes init run while the context starts, not on first use.
 */
@Component
@Lazy(value = false)
public class AmsCoreInit {

    private static final Logger logger = LoggerFactory.getLogger(AmsCoreInit.class);

    /**
     * Supplies the system info record that initSysInfo requires.
     */
    @Autowired
    private SysInfoDAO sysInfoDAO;
    @Autowired
    private ClusterManager clusterManager;
    @Autowired
    private AmsCacheUtils amsCacheUtils;

    /**
     * Boot应用上下文创建完毕后核心框架的初始化
     */
    @PostConstruct
    public void init() {
        //初始化缓存
        amsCacheUtils.init();
        //初始化应用配置
        initAppConfig();
        //初始化系统参数
        initSysInfo();
        //初始化日志处理线程
        initLogManage();
        //初始化集群节点
        initClusterNode();
        //组件初始化
        initComponents();
        //设置数据源是否可用
        SysBaseDefine.DATABASE_AVAILABLE = AmsProperties.getInstance().getDb().getEnable();
    }

    /**
     * 核心组件初始化
     *
     */
    private void initComponents() {
        // Calls componentInit on each component already in ComponentContext at this point.
        ComponentContext.getInstance().getComponents().forEach(com -> com.componentInit());
    }

    /**
     * 初始化集群节点
     *
     */
    private void initClusterNode() {
        try {
            // Without an application context the cluster step logs a warning and is skipped;
            // startup does not fail.
            if (null == AppContext.getContext()) {
                logger.warn("------------------上下文为空初始化集群配置失败-------------------");
                return;
            }

            logger.info("------------------初始化集群配置开始-------------------");
            // Fetches ClusterManager from AppContext instead of using the injected field.
            AppContext.getBean(ClusterManager.class).startCluster();
            logger.info("------------------初始化集群配置完成-------------------");
        } catch (Throwable e) {
            logger.error("------------------初始化集群配置失败-------------------", e);
            // Any Throwable, including Errors, fails the start.
            throw new IllegalStateException("------------------初始化集群配置失败-------------------", e);
        }
    }

    /**
     * 初始化应用配置
     *
     */
    public void initAppConfig() {

        try {
            logger.info("-------------------应用初始化开始-------------------");

            // When no AppConfiguration bean exists, NoSuchBeanDefinitionException is caught below;
            // startup continues and APP_VERSION stays unset.
            AppConfiguration appConfiguration = AmsConfigUtil.getBean(AppConfiguration.class);
            if (null != appConfiguration) {
                appConfiguration.init();
                SysBaseDefine.APP_VERSION = appConfiguration.getAppVersion();
                logger.info("版本初始化为:" + SysBaseDefine.APP_VERSION);
            }
            logger.info("-------------------应用初始化完成-------------------");
        } catch (NoSuchBeanDefinitionException e) {
            logger.warn("应用程序未实现appConfiguration服务:{}", e.getMessage());
        } catch (Exception e) {
            // Other configuration errors are logged and startup goes on.
            logger.info("-------------------应用初始化错误-------------------");
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 初始化日志处理
     *
     */
    private void initLogManage() {
        logger.info("-----------------初始化日志处理线程开始----------------");
        // Starts the log handling through a static call on LogManageService.
        LogManageService.init();
        logger.info("-----------------初始化日志处理线程完成----------------");
    }

    /**
     * 初始化系统信息
     *
     */
    private void initSysInfo() {
        // A null result from selectSysInfo, or any other failure, lands in the catch and fails the
        // start.
        try {

            // Logs every local IP next to the bound one, so a wrong binding shows up in the
            // startup log.
            logger.info("本机所有IP地址为[{}]", Arrays.toString(AmsIpUtils.getLocalIPList().toArray()));
            logger.info("本机绑定IP地址为[{}]", AmsIpUtils.getLocaIp());

            logger.info("------------------初始化系统信息开始-------------------");
            //交易节点
            SysBaseDefine.TRADE_NODE = AmsIpUtils.getLocaIp();
            //查询一条系统参数记录
            SysInfo sysInfo = sysInfoDAO.selectSysInfo();
            //设置系统编号和系统名
            SysBaseDefine.SYS_ID = sysInfo.getSysId();
            // SYS_ID and SYS_NAME come from the single record that selectSysInfo returns.
            SysBaseDefine.SYS_NAME = sysInfo.getSysName();
            //参数信息打印
            String info = "[系统编号=" + sysInfo.getSysId() +
                    ", 系统简称=" + sysInfo.getSysShort() +
                    ", 系统全称=" + sysInfo.getSysName() +
                    ", 渠道代码=" + sysInfo.getChannelId() +
                    ", 交易日期=" + sysInfo.getBusiDate() +
                    ", 上交易日=" + sysInfo.getLbatDate() +
                    ", 下交易日=" + sysInfo.getNbatDate() +
                    ", 系统状态=" + sysInfo.getStatus() +
                    ", 交易日期取值方式=" + sysInfo.getInspType() + "]";
            // Logged at WARN, so the parameters appear even when INFO output is suppressed.
            logger.warn("\n\n\n请确认以下系统参数是否正确,如不正确请务必修改SysInfo\n" + info + "\n\n\n");
            logger.info("------------------初始化系统信息完成-------------------");

        } catch (Throwable e) {
            logger.error("------------------初始化系统信息失败-------------------", e);
            // Wraps the cause so the failed startup keeps the original exception.
            throw new IllegalStateException("------------------初始化系统信息失败-------------------", e);
        }
    }

}
