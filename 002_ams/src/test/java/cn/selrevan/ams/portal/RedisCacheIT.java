package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.util.AmsCacheUtils;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis cache: with spring.redis.* set the program builds the Redis cache manager, and the CLUSTER-scope
 * DataBus value and the token cache are kept in Redis. Needs redis-server on 127.0.0.1:6379; run with
 * -Dams.it.redis=true. Started with a server (RANDOM_PORT) like the program, so the no-DB schema is built
 * before the core's start-up reads it.
 */
@EnabledIfSystemProperty(named = "ams.it.redis", matches = "true")
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.redis.host=127.0.0.1", "spring.redis.port=6379", "spring.redis.database=0"})
class RedisCacheIT {

    @Autowired
    @Qualifier("cacheManager")
    private CacheManager cacheManager;

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void clusterScopeValueAndTokenCacheLiveInRedis() {
        assertThat(cacheManager).isInstanceOf(RedisCacheManager.class);

        String id = UUID.randomUUID().toString();
        String busKey = "ams_chache:SysParamCache:DATABUS_CLUSTER_it.redis." + id;
        String tokenKey = "ams_chache:SysTokenCache:it-token-" + id;
        try {
            DataBus.addAttribute("it.redis." + id, "value-" + id, DataBus.SCOPE.CLUSTER);
            AmsCacheUtils.put("SysTokenCache", "it-token-" + id, "token-" + id);

            assertThat(redis.hasKey(busKey)).isTrue();
            assertThat(redis.opsForValue().get(busKey)).contains("value-" + id);
            assertThat(redis.hasKey(tokenKey)).isTrue();
            assertThat(redis.getExpire(tokenKey)).isBetween(1L, 3600L);

            assertThat(DataBus.getAttribute("it.redis." + id, DataBus.SCOPE.CLUSTER)).isEqualTo("value-" + id);
            assertThat(AmsCacheUtils.get("SysTokenCache", "it-token-" + id)).isEqualTo("token-" + id);
        } finally {
            redis.delete(busKey);
            redis.delete(tokenKey);
        }
    }
}
