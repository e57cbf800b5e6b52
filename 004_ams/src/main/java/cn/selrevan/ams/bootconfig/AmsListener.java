/*
 * Routes Spring Boot lifecycle events to the application's AppConfiguration hooks and loads the
 * service console on refresh. Starting, started and failed events each fetch AppConfiguration
 * through AmsConfigUtil and pass the launch arguments to appStarting, appStarted or appFailed,
 * logging a warning when no such bean exists. A ContextRefreshedEvent calls
 * TradeConsoleService.loadServerConsole. Events are told apart by exact class name, so subclasses
 * of these event types match no branch.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.store.stable.TradeConsoleService;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.config.AppConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.boot.context.event.ApplicationStartingEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
@Lazy(value=false)
public class AmsListener implements ApplicationListener<ApplicationEvent>{

	private static final Logger logger = LoggerFactory.getLogger(AmsListener.class);
	
	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
	    // ApplicationStartingEvent fires before the context exists, so this branch runs only when
	    // the listener is also registered with SpringApplication itself, not only as a bean.
	    if(ApplicationStartingEvent.class.getName().equals(applicationEvent.getClass().getName())) {
	    	AppConfiguration appConfiguration = AmsConfigUtil.getBean(AppConfiguration.class);
			if (null != appConfiguration) {
				logger.info("--------------------应用启动开始前执行开始---------------------");
	    		appConfiguration.appStarting(((ApplicationStartingEvent) applicationEvent).getArgs());
	    	} else {
	    		logger.warn("应用系统未实现配置[AppConfiguration]接口");
	    	}
	    }
	    
	    // Published after the context is refreshed and before any application or command-line
	    // runners are called.
	    if(ApplicationStartedEvent.class.getName().equals(applicationEvent.getClass().getName())) {
	    	AppConfiguration appConfiguration = AmsConfigUtil.getBean(AppConfiguration.class);
			if (null != appConfiguration) {
				logger.info("--------------------应用启动成功后执行开始---------------------");
	    		appConfiguration.appStarted(((ApplicationStartedEvent) applicationEvent).getArgs());
	    	} else {
	    		logger.warn("应用系统未实现配置[AppConfiguration]接口");
	    	}
	    }
	    
		// A startup failure can come before this bean exists, and then the event never reaches it;
		// otherwise the hook gets the same launch arguments as the other two.
		if(ApplicationFailedEvent.class.getName().equals(applicationEvent.getClass().getName())) {
			AppConfiguration appConfiguration = AmsConfigUtil.getBean(AppConfiguration.class);
			if (null != appConfiguration) {
				logger.info("--------------------应用启动失败后执行开始---------------------");
				appConfiguration.appFailed(((ApplicationFailedEvent) applicationEvent).getArgs());
			} else {
	    		logger.warn("应用系统未实现配置[AppConfiguration]接口");
	    	}
		}
		
		// ContextRefreshedEvent can arrive more than once, and loadServerConsole runs each time. A
		// failure fails the context refresh.
		if (ContextRefreshedEvent.class.getName().equals(applicationEvent.getClass().getName())) {
			logger.info("--------------------初始化服务控制开始---------------------");
			try {
				AppContext.getBean(TradeConsoleService.class).loadServerConsole();
				logger.info("--------------------初始化服务控制完成---------------------");
			} catch (Exception e) {
				// The failure line goes to the info log and the stack trace to the error log.
				logger.info("--------------------初始化服务控制失败---------------------");
				logger.error(e.getMessage(), e);
				throw new IllegalStateException("--------------------初始化服务控制失败---------------------", e);
			}
		}
	}

}
