/*
 * Declares security base beans: a password encoder chosen by the configured encodingId, a session
 * registry with the publisher that reports session events to it, and a RestTemplate from Boot's
 * builder. The encoder's settings come from AmsConfigUtil.getBean rather than from an injected
 * parameter.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.util.AmsAssert;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.MessageDigestPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.client.RestTemplate;

/**
 * 安全相关的基础bean: 密码加密器、会话注册表、RestTemplate
 *
 * <p>本类不注入业务bean, 避免与用户服务、安全配置实现循环依赖
 */
@Configuration
public class SecurityBeanConfig {

    /**
     * 密码加密器: 以encodingId()为加密方式({id}前缀), "bcrypt"为BCrypt, 其他为同名摘要算法(如MD5);
     * 校验时无{id}前缀的密文也按该方式比对
     */
    @Bean
    @SuppressWarnings("deprecation")
    public PasswordEncoder passwordEncoder() {
        AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
        // Stops here with the given message when no AmsSecurityConfiguration bean is found.
        AmsAssert.notNull(securityConfig, "未实现SecurityConfiguration接口配置");
        String encodingId = securityConfig.encodingId();

        // Any id other than "bcrypt" is passed as an algorithm name to
        // MessageDigestPasswordEncoder, e.g. "MD5" or "SHA-256".
        PasswordEncoder encoder = "bcrypt".equals(encodingId) ? new BCryptPasswordEncoder()
                : new MessageDigestPasswordEncoder(encodingId);
        Map<String, PasswordEncoder> encoders = new HashMap<>();
        // One entry only, so encode always prefixes the hash with {encodingId}, e.g. {bcrypt} when
        // encodingId is bcrypt.
        encoders.put(encodingId, encoder);
        DelegatingPasswordEncoder passwordEncoder = new DelegatingPasswordEncoder(encodingId, encoders);
        // Without this, matches on a stored hash lacking an {id} prefix throws
        // IllegalArgumentException; with it, such hashes are checked by the same encoder.
        passwordEncoder.setDefaultPasswordEncoderForMatches(encoder);
        return passwordEncoder;
    }

    /**
     * 在线会话注册表(踢出、清除用户会话)
     */
    @Bean
    public SessionRegistry sessionRegistry() {
        // SessionRegistryImpl keeps sessions in memory, so it covers sessions of this application
        // instance only.
        return new SessionRegistryImpl();
    }

    /**
     * session销毁时通知会话注册表
     */
    @Bean
    public HttpSessionEventPublisher httpSessionEventPublisher() {
        // Publishes session created and destroyed events, which the registry needs to drop ended
        // sessions.
        return new HttpSessionEventPublisher();
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        return restTemplateBuilder.build();
    }
}
