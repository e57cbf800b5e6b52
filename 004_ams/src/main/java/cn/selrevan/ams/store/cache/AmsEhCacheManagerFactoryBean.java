package cn.selrevan.ams.store.cache;

import cn.selrevan.ams.bootconfig.AmsProperties;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.util.AmsIpUtils;
import cn.selrevan.ams.util.AmsUtils;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.FactoryConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.cache.ehcache.EhCacheManagerUtils;
import org.springframework.core.io.Resource;
import org.springframework.lang.Nullable;

/**
 * copy EhCacheManagerFactoryBean，修改缓存这块配置
 *
 * FactoryBean that exposes a singleton CacheManager instance (independent of Spring's cache abstraction).
 *
 * If no config location specified, a CacheManager will be configured from "ehcache.xml" in the root
 * of the class path. Otherwise, a config location has to be specified in a Spring-compliant
 * manner, for example as "/WEB-INF/ehcache.xml" or "classpath:mypackage/myehcache.xml".
 *
 * In single node mode (no cluster nodes configured) the peer listener and peer provider
 * configurations are removed; otherwise the peer listeners are bound to the local IP and listen port.
 *
 * @see org.springframework.cache.ehcache.EhCacheCacheManager
 */
public class AmsEhCacheManagerFactoryBean implements FactoryBean<CacheManager>, InitializingBean, DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(AmsEhCacheManagerFactoryBean.class);
    private AmsProperties amsProperties;
    @Nullable
    private Resource configLocation;
    @Nullable
    private String cacheManagerName;
    private boolean acceptExisting = false;
    private boolean shared = false;
    @Nullable
    private CacheManager cacheManager;
    /**
     * Cleared only when an existing CacheManager is reused; destroy then leaves that instance
     * running.
     */
    private boolean locallyManaged = true;

    public AmsEhCacheManagerFactoryBean(AmsProperties amsProperties) {
        this.amsProperties = amsProperties;
    }

    /**
     * Set the location of the EhCache config file.
     * A typical value is "/WEB-INF/ehcache.xml".
     * If not set, a default CacheManager will be configured from "ehcache.xml" in the root of the classpath,
     * i.e. from Ehcache's default config file location.
     * @see Resource#isFile
     */
    public void setConfigLocation(Resource configLocation) {
        this.configLocation = configLocation;
    }

    /**
     * Set the name of the EhCache CacheManager
     * The default is to rely on Ehcache's default naming.
     * @see #setAcceptExisting
     * @see net.sf.ehcache.config.Configuration#setName
     */
    public void setCacheManagerName(String cacheManagerName) {
        this.cacheManagerName = cacheManagerName;
    }

    /**
     * Set whether it should be acceptable to use an existing CacheManager, i.e. to call CacheManager#getCacheManager.
     * Default is "false".
     * Note that an existing CacheManager instance returned by this FactoryBean is not shut down by this FactoryBean.
     * @see net.sf.ehcache.CacheManager#getCacheManager
     */
    public void setAcceptExisting(boolean acceptExisting) {
        this.acceptExisting = acceptExisting;
    }

    /**
     * Set whether the EhCache CacheManager should be shared (as a singleton at the VM level)
     * or independent (typically local within the application).
     * Default is "false", creating an independent instance.
     * @see net.sf.ehcache.CacheManager#create
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public void afterPropertiesSet() throws CacheException {
        if (logger.isInfoEnabled()) {
            logger.info("Initializing EhCache CacheManager" + (cacheManagerName != null ? " '" + cacheManagerName + "'" : ""));
        }
        // With no location set, Ehcache does its own default lookup of ehcache.xml on the class
        // path.
        Configuration configuration =
                (this.configLocation != null ? EhCacheManagerUtils.parseConfiguration(this.configLocation) : ConfigurationFactory.parseConfiguration());
        // The name is set before the manager is built, so the instance registers under it and the
        // acceptExisting lookup finds it.
        if (cacheManagerName != null) {
            configuration.setName(cacheManagerName);
        }
        // No cluster nodes means single node mode: removing peer listeners and providers keeps the
        // manager from setting up replication peers.
        if(AmsUtils.isNull(amsProperties.getCluster().getNodes())){//单机模式，清空集群相关配置
            configuration.getCacheManagerPeerListenerFactoryConfigurations().clear();
            configuration.getCacheManagerPeerProviderFactoryConfiguration().clear();
        }else{
            //启动机器上，监听成员通知信息
            for (FactoryConfiguration cacheManagerPeerListenerFactoryConfiguration : configuration.getCacheManagerPeerListenerFactoryConfigurations()) {
                CacheManagerService cacheManagerService = AppContext.getBean(CacheManagerService.class);
                // Defaults are written back into amsProperties, so later readers of the cache
                // settings see localhost and port 40000.
                if(AmsUtils.isNull(amsProperties.getCache().getListenHost()))
                    amsProperties.getCache().setListenHost("localhost");
                if(AmsUtils.isNull(amsProperties.getCache().getListenPort()))
                    amsProperties.getCache().setListenPort("40000");
                // Replaces all properties from the XML for this listener, e.g. "hostName=<local
                // IP>,port=40000, socketTimeoutMillis=120000" when no port is configured.
                String properties = "hostName=" + AmsIpUtils.getLocaIp() + ",port="+ amsProperties.getCache().getListenPort() + ", socketTimeoutMillis=120000";
                cacheManagerPeerListenerFactoryConfiguration.setProperties(properties);
                logger.info("集群缓存成员监听信息PeerListener[本地IP:{},本地端口:{}]",AmsIpUtils.getLocaIp(),amsProperties.getCache().getListenPort());
            }
        }

        // shared is checked first, so acceptExisting has no effect when both are set.
        if (this.shared) {
            // VM level singleton; no way to find out whether a new CacheManager was created or an existing one returned
            this.cacheManager = CacheManager.create(configuration);
        }
        else if (this.acceptExisting) {
            // Reuse an existing CacheManager with the same name, which is then not managed locally
            synchronized (CacheManager.class) {
                this.cacheManager = CacheManager.getCacheManager(this.cacheManagerName);
                if (this.cacheManager == null) {
                    this.cacheManager = new CacheManager(configuration);
                }
                else {
                    this.locallyManaged = false;
                }
            }
        }
        else {
            this.cacheManager = new CacheManager(configuration);
        }
    }

    @Override
    @Nullable
    public CacheManager getObject() {
        return this.cacheManager;
    }

    @Override
    public Class<? extends CacheManager> getObjectType() {
        // Before afterPropertiesSet has run, the plain CacheManager type is reported.
        return (this.cacheManager != null ? this.cacheManager.getClass() : CacheManager.class);
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void destroy() {
        // A reused manager is never shut down here; managers built by this bean, including the
        // shared one, are.
        if (this.cacheManager != null && this.locallyManaged) {
            if (logger.isInfoEnabled()) {
                logger.info("Shutting down EhCache CacheManager" + (this.cacheManagerName != null ? " '" + this.cacheManagerName + "'" : ""));
            }
            this.cacheManager.shutdown();
        }
    }

}
