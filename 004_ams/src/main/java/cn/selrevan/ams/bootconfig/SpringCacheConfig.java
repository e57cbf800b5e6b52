/*
 * Picks the Spring cache backend and registers the application's caches on it. The Redis
 * RedisCacheManager is registered when spring.redis.database is set. The Ehcache 2 manager loaded
 * from ams-ehcache.xml has the same condition but also matches when that property is absent. Both
 * paths register five fixed caches plus those added by the AmsCacheConfiguration bean, or by
 * AmsDefaultCacheConfig when none exists. When cluster nodes are configured, Ehcache caches get
 * RMI replication and each remote node is registered as a peer of every cache. The Redis cache
 * manager and the RedisTemplate share one Jackson serializer that writes class names into the
 * JSON.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.store.cache.AmsEhCacheManagerFactoryBean;
import cn.selrevan.ams.store.databind.AmsJacksonAnnotationIntrospector;
import cn.selrevan.ams.support.config.AmsCacheConfiguration;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.config.defaultconfig.AmsDefaultCacheConfig;
import cn.selrevan.ams.support.config.pojo.AmsCache;
import cn.selrevan.ams.util.AmsIpUtils;
import cn.selrevan.ams.util.AmsUtils;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * Cache配置类
 *
 */

@Configuration
@EnableCaching
public class SpringCacheConfig {

    private static final Logger logger = LoggerFactory.getLogger(SpringCacheConfig.class);

    @Autowired
    private AmsProperties amsProperties;


    /**
     * 本机IP列表, 注册集群缓存节点时跳过本机
     */
    private List<String> localIplist = AmsIpUtils.getLocalIPList();

    /**
     * Stores the ApplicationContext in AppContext as soon as this configuration is constructed,
     * before any of its bean methods run.
     */
    SpringCacheConfig(ApplicationContext context){
        AppContext.setContext(context);
    }

    /**
     * Each named cache gets its own Redis settings: string keys, JSON values, a per-cache key
     * prefix and a TTL in seconds.
     */
    @Bean(name = "cacheManager")
    @ConditionalOnProperty(prefix = "spring.redis", name = {"database"})
    public CacheManager redisCacheManager(RedisConnectionFactory redisConnectionFactory){

        Map<String, RedisCacheConfiguration> map = new HashMap<>();
        map.put("SysTokenCache", initRedisCacheConfiguration(new AmsCache("SysTokenCache",3600)));
        map.put("SysParamCache", initRedisCacheConfiguration(new AmsCache("SysParamCache",3600)));
        map.put("UserTempParamCache", initRedisCacheConfiguration(new AmsCache("UserTempParamCache",3600)));
        map.put("UserDynamicCache", initRedisCacheConfiguration(new AmsCache("UserDynamicCache",86400)));
        map.put("UserStaticCache", initRedisCacheConfiguration(new AmsCache("UserStaticCache",86400)));

        List<AmsCache> amsCacheList = new ArrayList<>();
        AmsCacheConfiguration cacheConfiguration = AmsConfigUtil.getBean(AmsCacheConfiguration.class);
        if(null == cacheConfiguration){
            cacheConfiguration =  new AmsDefaultCacheConfig();
        }
        cacheConfiguration.addAmsCache(amsCacheList);
        // Custom caches are put after the fixed ones, so a custom cache with a fixed name replaces
        // it. For example, a custom "SysParamCache" of 60 seconds overrides the 3600 seconds
        // above.
        for(AmsCache amsCache : amsCacheList){
            map.put(amsCache.getName(), initRedisCacheConfiguration(amsCache));
        }

        // Caches used by name but absent from the map are created on demand with these defaults: a
        // 3600-second TTL and the same serializers.
        return RedisCacheManager.builder(redisConnectionFactory).cacheDefaults(initRedisCacheConfiguration(new AmsCache("",3600)))
                                                                         .withInitialCacheConfigurations(map)
                .build();
    }

    @Bean(name = "cacheManager")
    @ConditionalOnProperty(prefix = "spring.redis", name = {"database"}, matchIfMissing = true)
    public CacheManager cacheManager() {
        // The call goes through the @Configuration proxy, so it returns the container's factory
        // bean, initialised like any other bean, rather than a fresh unconfigured one.
        AmsEhCacheManagerFactoryBean bean = ehCacheManager();
        net.sf.ehcache.CacheManager cacheManager = bean.getObject();
        // Caches must be added before the peers are configured, because configPeerProvider
        // registers peers only for the cache names present at that moment.
        configCache(cacheManager);
        if(AmsUtils.isNotNull(this.amsProperties.getCluster().getNodes())) {
            configPeerProvider(cacheManager);
            configPeerListener(cacheManager);
        }
        return new EhCacheCacheManager(cacheManager);
    }

    @Bean(name = "ehcacheManager")
    public AmsEhCacheManagerFactoryBean ehCacheManager() {
        AmsEhCacheManagerFactoryBean cacheManagerFactoryBean = new AmsEhCacheManagerFactoryBean(this.amsProperties);
        cacheManagerFactoryBean.setConfigLocation(new ClassPathResource("ams-ehcache.xml"));
        cacheManagerFactoryBean.setShared(false);
        return cacheManagerFactoryBean;
    }

    private CacheConfiguration getCacheConfiguration(AmsCache amsCache) {

        CacheConfiguration cacheConfiguration = new CacheConfiguration();

        // Each Ehcache cache holds at most 100000 entries on the heap.
        cacheConfiguration.setMaxEntriesLocalHeap(100000L);
        cacheConfiguration.setEternal(false);
        // Idle time and live time share one value. With 3600, an entry expires 3600 seconds after
        // creation, or sooner if it goes unread for 3600 seconds.
        cacheConfiguration.setTimeToIdleSeconds(amsCache.getExpirationTimeOfSeconds());
        cacheConfiguration.setTimeToLiveSeconds(amsCache.getExpirationTimeOfSeconds());
        if(AmsUtils.isNotNull(this.amsProperties.getCluster().getNodes())) {
            CacheConfiguration.CacheEventListenerFactoryConfiguration
                factory = new CacheConfiguration.CacheEventListenerFactoryConfiguration();
            // In cluster mode each cache gets an RMI replicator listener, so local puts, updates
            // and removals are sent to the peers registered in configPeerProvider.
            factory.className( "net.sf.ehcache.distribution.RMICacheReplicatorFactory");
            cacheConfiguration.cacheEventListenerFactory(factory);
        }
        cacheConfiguration.setName(amsCache.getName());

        PersistenceConfiguration pc = new PersistenceConfiguration();
        // LOCALTEMPSWAP lets entries overflow to a temporary disk store. That store is not kept
        // across restarts.
        pc.strategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP);
        cacheConfiguration.persistence(pc);

        return cacheConfiguration;
    }

    private void configCache(net.sf.ehcache.CacheManager cacheManager){
        //注册自定义缓存及系统缓存

        AmsCacheConfiguration cacheConfiguration = AmsConfigUtil.getBean(AmsCacheConfiguration.class);
        if(null == cacheConfiguration){
            cacheConfiguration =  new AmsDefaultCacheConfig();
        }
        List<Cache> cacheList = new ArrayList<Cache>();
        List<AmsCache> amsCacheList = new ArrayList<>();
        cacheConfiguration.addAmsCache(amsCacheList);
        // Custom caches are added first, then the five fixed ones. Ehcache refuses a second cache
        // with an existing name, so custom names must differ from the fixed five.
        for(AmsCache amsCache : amsCacheList){
            cacheList.add(new Cache(getCacheConfiguration(amsCache)));
        }
        cacheList.add(new Cache(getCacheConfiguration(new AmsCache("SysTokenCache",86400))));
        cacheList.add(new Cache(getCacheConfiguration(new AmsCache("SysParamCache",3600))));
        cacheList.add(new Cache(getCacheConfiguration(new AmsCache("UserTempParamCache",3600))));
        cacheList.add(new Cache(getCacheConfiguration(new AmsCache("UserDynamicCache",86400))));
        cacheList.add(new Cache(getCacheConfiguration(new AmsCache("UserStaticCache",86400))));

        for (Cache cache : cacheList) {
            cacheManager.addCache(cache);
        }
    }

    //配置CacheManagerPeerProvider providers peerProviderProperties
    private void configPeerProvider(net.sf.ehcache.CacheManager cacheManager ) {
        // This is a snapshot of the caches registered so far, which is why it runs after
        // configCache.
        String[] cacheNames = cacheManager.getCacheNames();

        // Requires a peer provider registered under the key "RMI" on this manager.
        CacheManagerPeerProvider peerProvider =
            cacheManager.getCacheManagerPeerProviders().get("RMI");
        // 其它节点的监听端口: ams.cache.peer-port, 未配置时同本节点的listen-port
        String peerPort = AmsUtils.isNotNull(this.amsProperties.getCache().getPeerPort())
                          ? this.amsProperties.getCache().getPeerPort() : this.amsProperties.getCache().getListenPort();
        // Each configured node that is not this machine gets one peer address per cache. So 2
        // remote nodes and 7 caches register 14 peers.
        for(String providerAddress : this.amsProperties.getCluster().getNodes() ) {

            //不配置本地主机信息(本机网卡IP及本节点绑定IP)
            if(this.localIplist.contains(providerAddress) || providerAddress.equals(AmsIpUtils.getLocaIp())){
                continue;
            }

            for (String cacheName : cacheNames) {
                // Example: node "host-b", peer port 40001 and cache "SysParamCache" give
                // "//host-b:40001/SysParamCache".
                final String peerAddress = "//" + providerAddress + ":" + peerPort + "/" + cacheName;
                peerProvider.registerPeer(peerAddress);
                logger.info("集群缓存成员通知信息PeerProvider[本地IP:{},发布地址:{}]",AmsIpUtils.getLocaIp(),peerAddress);
            }
        }
    }

    //配置CacheManagerPeerListener peerListenerProperties
    private void configPeerListener(net.sf.ehcache.CacheManager cacheManager){
    }




    /**
     * Builds the Redis settings for one cache from its name and expiry seconds, starting from
     * Spring's defaults.
     */
    private RedisCacheConfiguration initRedisCacheConfiguration(AmsCache amsCache){
        RedisCacheConfiguration redisCacheConfiguration = RedisCacheConfiguration.defaultCacheConfig();
        // Keys are prefixed "ams_chache:<name>:", so cache "UserStaticCache" stores keys under
        // "ams_chache:UserStaticCache:". Because null values are disabled, caching a null result
        // fails instead of being stored.
        redisCacheConfiguration =
                redisCacheConfiguration.serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(
                    StringRedisSerializer.UTF_8))
                .serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(jackson2JsonRedisSerializer()))
                .disableCachingNullValues()
                .prefixKeysWith("ams_chache"+":" + amsCache.getName()+":")
                .entryTtl(Duration.ofSeconds(amsCache.getExpirationTimeOfSeconds()));

        return redisCacheConfiguration;

    }

    @Bean(name = "jackson2JsonRedisSerializer")
    public Jackson2JsonRedisSerializer jackson2JsonRedisSerializer(){
        ObjectMapper objectMapper = Jackson2ObjectMapperBuilder.json().build();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // java.util.Date values are written and read as "yyyy-MM-dd HH:mm:ss".
        objectMapper.setDateFormat(sdf);
        objectMapper.setAnnotationIntrospector(new AmsJacksonAnnotationIntrospector());

        //对于LocalDateTime 报错问题, 模块化配置
        JavaTimeModule javaTimeModule = new JavaTimeModule();
        // LocalDate uses "yyyy-MM-dd" and LocalDateTime uses "yyyy-MM-dd HH:mm:ss", in both
        // directions.
        javaTimeModule.addDeserializer(LocalDate.class, new LocalDateDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        javaTimeModule.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        javaTimeModule.addSerializer(LocalDate.class, new LocalDateSerializer(DateTimeFormatter.ofPattern(("yyyy-MM-dd"))));
        javaTimeModule.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(("yyyy-MM-dd HH:mm:ss"))));
        // Non-final types are written with their class name in a JSON property. That lets values
        // stored as Object be read back as their original class rather than as maps.
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
        objectMapper.registerModule(javaTimeModule);

        // The target type is Object, so the embedded class names alone decide what each value
        // deserialises to.
        Jackson2JsonRedisSerializer jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer (Object.class);
        jackson2JsonRedisSerializer.setObjectMapper(objectMapper);

        return jackson2JsonRedisSerializer;
    }


    /**
     * Registered only when spring.redis.database is set. Keys and hash keys are plain strings;
     * values and hash values use the shared JSON serializer.
     */
    @Bean
    @ConditionalOnProperty(prefix = "spring.redis", name = {"database"}, matchIfMissing = false)
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory){
        RedisTemplate<Object, Object> redisTemplate = new RedisTemplate<Object, Object>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(jackson2JsonRedisSerializer());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashValueSerializer(jackson2JsonRedisSerializer());

        redisTemplate.afterPropertiesSet();
        return redisTemplate;
    }

}
