/*
 * Supplies the attributes that FilterSecurityInterceptor checks for each request, drawn from three
 * in-memory sets: open patterns, URL-to-role rules and all roles. SpringSecurityConfig sets the
 * open list while building the chain, initRolePermission loads roles and rules from the
 * configuration, and the update methods change them at run time without a restart. The fields are
 * volatile references or a concurrent map, so requests can read them while updates happen.
 */
package cn.selrevan.ams.support.security.service;

import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.util.AmsAssert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.UrlPathHelper;

/**
 * URL与角色的动态权限配置
 *
 * <p>每个请求按以下顺序取所需权限:
 * <ol>
 * <li>匹配免登录URL: 任何人(含匿名)可访问</li>
 * <li>匹配资源表中的URL: 需具备其中任一角色; 资源未授予任何角色时, 所有人都不可访问</li>
 * <li>其他URL: 登录即可访问</li>
 * </ol>
 */
@Component
public class DynamicUrlRolePermissionMetadataSource implements FilterInvocationSecurityMetadataSource {
    private static final Logger logger = LoggerFactory.getLogger(DynamicUrlRolePermissionMetadataSource.class);

    /**
     * AuthenticatedVoter grants this to anyone, anonymous users included.
     */
    private static final List<ConfigAttribute> PERMIT_ALL = SecurityConfig.createList(AuthenticatedVoter.IS_AUTHENTICATED_ANONYMOUSLY);
    /**
     * Requires a real login: neither anonymous nor remember-me access qualifies.
     */
    private static final List<ConfigAttribute> AUTHENTICATED = SecurityConfig.createList(AuthenticatedVoter.IS_AUTHENTICATED_FULLY);
    /**
     * 没有投票器支持此属性, 访问被拒绝
     */
    private static final List<ConfigAttribute> NO_ROLE_GRANTED = SecurityConfig.createList("NO_ROLE_GRANTED");

    /**
     * URL(Ant模式) -> 可访问的角色(ROLE_前缀)
     */
    private final Map<String, List<ConfigAttribute>> urlRoles = new ConcurrentHashMap<>();

    /**
     * 全部角色
     */
    private volatile List<ConfigAttribute> roles = new ArrayList<>();

    /**
     * 免登录URL(Ant模式)
     */
    private volatile List<String> permitMatchers = new ArrayList<>();

    /**
     * Uses the default '/' separator and matches case-sensitively.
     */
    private final AntPathMatcher pathMatcher = new AntPathMatcher();
    private final UrlPathHelper urlPathHelper = new UrlPathHelper();

    /**
     * 从安全配置加载全部角色及URL角色关系
     */
    public void initRolePermission() {
        AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
        AmsAssert.notNull(securityConfig, "未实现SecurityConfiguration接口配置");

        List<ConfigAttribute> roleList = new ArrayList<>();
        Map<String, List<ConfigAttribute>> urlRoleMap = new LinkedHashMap<>();
        // The configuration fills both collections; their order does not matter, because
        // getAttributes merges every matching pattern.
        securityConfig.configRoleMaps(roleList, urlRoleMap);

        // The new role list becomes visible to readers in a single volatile write.
        this.roles = roleList;
        this.urlRoles.clear();
        this.urlRoles.putAll(urlRoleMap);
        logger.info("URL角色权限加载完成: 角色{}个, URL{}个", roleList.size(), urlRoleMap.size());
    }

    /**
     * 更新一个URL的可访问角色
     *
     * @param path       URL(Ant模式)
     * @param attributes 可访问角色(ROLE_前缀), 为空时所有人都不可访问
     */
    public void updatePathPermission(String path, List<ConfigAttribute> attributes) {
        // The list is copied, so later changes to the caller's list do not alter access; an empty
        // list closes the path to everyone, and a null list throws from the copy.
        urlRoles.put(path, new ArrayList<>(attributes));
    }

    /**
     * 更新全部角色
     *
     * @param roles 全部角色
     */
    public void updateRoles(List<ConfigAttribute> roles) {
        // Affects only getAllConfigAttributes; per-URL decisions come from urlRoles.
        this.roles = new ArrayList<>(roles);
    }

    /**
     * 设置免登录URL
     *
     * @param permitMatchers Ant模式的URL
     */
    public void setPermitMatchers(List<String> permitMatchers) {
        this.permitMatchers = new ArrayList<>(permitMatchers);
    }

    @Override
    public Collection<ConfigAttribute> getAttributes(Object object) {
        // supports admits only FilterInvocation, so the cast holds for the interceptor's calls.
        HttpServletRequest request = ((FilterInvocation) object).getRequest();
        String path = urlPathHelper.getPathWithinApplication(request);

        for (String pattern : permitMatchers) {
            if (pathMatcher.match(pattern, path)) {
                return PERMIT_ALL;
            }
        }

        boolean configured = false;
        List<ConfigAttribute> attributes = new ArrayList<>();
        for (Map.Entry<String, List<ConfigAttribute>> entry : urlRoles.entrySet()) {
            if (pathMatcher.match(entry.getKey(), path)) {
                configured = true;
                attributes.addAll(entry.getValue());
            }
        }
        if (configured) {
            // A matching pattern with no roles yields NO_ROLE_GRANTED, which no voter supports, so
            // access is denied.
            return attributes.isEmpty() ? NO_ROLE_GRANTED : attributes;
        }
        // Paths matched by no pattern need only a full login.
        return AUTHENTICATED;
    }

    /**
     * 全部可能返回的权限属性: URL的角色、全部角色(加ROLE_前缀)及登录、匿名两项
     */
    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        // The interceptor can check these against what the voters support; the HashSet drops
        // duplicates, and NO_ROLE_GRANTED is not among them.
        Set<ConfigAttribute> all = new HashSet<>(PERMIT_ALL);
        all.addAll(AUTHENTICATED);
        urlRoles.values().forEach(all::addAll);
        roles.forEach(role -> {
            String name = role.getAttribute();
            // Names are normalised to the ROLE_ prefix, so ADMIN and ROLE_ADMIN both become
            // ROLE_ADMIN and the set holds one entry, as SecurityConfig compares by attribute.
            all.add(new SecurityConfig(name.startsWith("ROLE_") ? name : "ROLE_" + name));
        });
        return Collections.unmodifiableSet(all);
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }
}
