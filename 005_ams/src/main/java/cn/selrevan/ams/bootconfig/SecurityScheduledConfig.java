/*
 * Loads the URL-to-role permission data once, right after Spring builds this configuration bean,
 * by handing the work to the injected metadata source.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.support.security.service.DynamicUrlRolePermissionMetadataSource;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 初始化系统资源角色授权
 */
@Configuration
@EnableScheduling
public class SecurityScheduledConfig {
	private static final Logger logger = LoggerFactory.getLogger(SecurityScheduledConfig.class);
	
	@Autowired
	private DynamicUrlRolePermissionMetadataSource permissionMetadataSource;
	
	@PostConstruct
	public void initRolePermission() {
		try {
			logger.debug("开始初始化URL角色权限");
			permissionMetadataSource.initRolePermission();
		} catch (Throwable t) {
			logger.error("初始化URL角色权限失败", t);
			throw new IllegalStateException("初始化URL角色权限失败", t);
		}
	}
}
