/*
 * On context shutdown, calls the application's AppConfiguration.destroy hook when one is found,
 * then stops the cluster through ClusterManager. The cluster stop runs even without the hook, but
 * an exception thrown by the hook ends destroy before the cluster is stopped.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.config.AppConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 应用销毁
 *
 */
@Component
@Lazy(value=false)
public class AmsDestroy implements DisposableBean {
	
	private static final Logger logger = LoggerFactory.getLogger(AmsDestroy.class);
	
	@Override
	public void destroy()  {
		AppConfiguration appConfiguration = AmsConfigUtil.getBean(AppConfiguration.class);
		if (null == appConfiguration) {
			logger.info("应用销毁时没有找到实现AppConfiguration的配置类");
		} else {
			logger.info("---------------执行应用销毁程序-----------------");
			appConfiguration.destroy();
			logger.info("---------------执行应用销毁完成-----------------");
		}
		
		logger.info("---------------停止集群服务开始-----------------");
		
		AppContext.getBean(ClusterManager.class).stopCluster();

		logger.info("---------------停止集群服务完成-----------------");
	}

}
