/*
 * Ehcache obtains cache event listeners through this factory; each call ignores the given
 * properties and returns a new MethodInvokeCacheEventListener.
 */
package cn.selrevan.ams.store.cache;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

/**
 * 缓存状态变化复制工厂类，使用此工厂类生成元素的缓存状态发生变化时，同步到群内机器中
 *
 */
public class MethodInvokeCacheReplicatorFactory extends CacheEventListenerFactory {
    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        return new MethodInvokeCacheEventListener();
    }
}
