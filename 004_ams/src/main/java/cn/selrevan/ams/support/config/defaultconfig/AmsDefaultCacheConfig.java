package cn.selrevan.ams.support.config.defaultconfig;

import cn.selrevan.ams.support.config.AmsCacheConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * 默认缓存配置
 */
@Configuration
@Component
public class AmsDefaultCacheConfig implements AmsCacheConfiguration {


}
