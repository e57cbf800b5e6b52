/*
 * Lifecycle contract for the business application: implementations supply the version and the init
 * and destroy steps, while the starting, started and failed hooks default to logging one message
 * each through the shared interface logger.
 */
package cn.selrevan.ams.support.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AppConfiguration {

    Logger logger = LoggerFactory.getLogger(AppConfiguration.class);

    /**
     * 获取业务应用版本号
     *
     * @return
     */
    String getAppVersion();


    /**
     * 系统初始化
     **/
    void init() throws Exception;


    /**
     * 系统关闭执行
     */
    void destroy();


    /**
     * spring容器启动之前运行
     *
     * @param args
     */
    default void appStarting(String[] args) {
        logger.info("系统启动前");
    }


    /**
     * spring容器启动完成
     *
     * @param args
     */
    default void appStarted(String[] args) {
        logger.info("系统启动成功");
    }


    /**
     * spring容器启动失败，系统启动异常捕获处理
     *
     * @param args
     */
    default void appFailed(String[] args) {
        logger.info("系统启动失败");
    }

}
