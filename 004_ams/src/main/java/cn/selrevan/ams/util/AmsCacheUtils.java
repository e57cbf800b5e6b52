package cn.selrevan.ams.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

/**
 * 缓存工具, 基于名为 cacheManager 的Spring缓存管理器
 * <p>
 * 静态方法在 init() 之后可用, init() 由核心初始化调用。
 */
@Component
public class AmsCacheUtils {

    private static CacheManager cacheManager;

    @Autowired
    @Qualifier("cacheManager")
    private CacheManager springCacheManager;

    /**
     * 初始化, 登记缓存管理器
     */
    public void init() {
        AmsCacheUtils.cacheManager = this.springCacheManager;
    }

    /**
     * 存入缓存
     *
     * @param cacheName 缓存名
     * @param key       键
     * @param value     值
     */
    public static void put(String cacheName, String key, Object value) {
        cacheManager.getCache(cacheName).put(key, value);
    }

    /**
     * 读取缓存, 不存在时返回null
     *
     * @param cacheName 缓存名
     * @param key       键
     */
    public static Object get(String cacheName, String key) {
        Cache.ValueWrapper valueWrapper = cacheManager.getCache(cacheName).get(key);
        return valueWrapper == null ? null : valueWrapper.get();
    }
}
