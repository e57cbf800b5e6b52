/*
 * Ehcache listener that replicates puts, updates and removals synchronously over RMI, sending
 * element copies rather than invalidations.
 */
package cn.selrevan.ams.store.cache;

import net.sf.ehcache.distribution.RMISynchronousCacheReplicator;

/**
 * 缓存状态变化监听器：元素新增、更新、删除时同步复制到集群内各节点
 * <p>
 * 经缓存管理器中注册为"RMI"的节点提供者发送，只适用于集群模式(单机模式下没有节点提供者)。
 */
public class MethodInvokeCacheEventListener extends RMISynchronousCacheReplicator {

    public MethodInvokeCacheEventListener() {
        // 复制新增、更新(均复制元素本身)与删除
        super(true, true, true, true, true);
    }

}
