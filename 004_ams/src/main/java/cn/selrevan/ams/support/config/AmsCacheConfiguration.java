/*
 * Hook that lets configuration add cache definitions to a list; the default adds none.
 */
package cn.selrevan.ams.support.config;

import cn.selrevan.ams.support.config.pojo.AmsCache;

import java.util.List;

/**
 * 动态缓存方式配置，如redis/Caffeine
 */
public interface AmsCacheConfiguration {

    default void addAmsCache(List<AmsCache> cacheList){

    }
}
