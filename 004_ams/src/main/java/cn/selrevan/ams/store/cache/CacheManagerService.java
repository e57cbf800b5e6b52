/*
 * Spring component that can be injected or looked up by type; it holds a logger and an autowired
 * AmsProperties and declares no methods.
 */
package cn.selrevan.ams.store.cache;

import cn.selrevan.ams.bootconfig.AmsProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
  * CacheService
  */
@Component
public class CacheManagerService {
    private static final Logger logger = LoggerFactory.getLogger(CacheManagerService.class);

    @Autowired
    private AmsProperties amsProperties;

}
