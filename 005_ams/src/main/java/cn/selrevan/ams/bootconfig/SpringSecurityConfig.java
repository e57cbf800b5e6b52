/*
 * Builds the web security filter chain from the application's AmsSecurityConfiguration bean: open
 * URLs, login URL and page, session mode and URL role rules. Login POSTs go through
 * CustomAuthenticationFilter. It hands success to LoginSuccessAuthenticationHandler, and on
 * failure it writes a 401 JSON reply. All other requests are authorized by
 * FilterSecurityInterceptor, which reads attributes from DynamicUrlRolePermissionMetadataSource
 * and decides with an affirmative vote. Anonymous requests that are denied reach commence, which
 * defers to SSO when it is on. In token mode the chain keeps no session and
 * TokenAuthenticationFilter restores the user from a header on each request; otherwise sessions
 * are tracked in the SessionRegistry.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.domain.UserContext;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.service.SecurityUserManager;
import cn.selrevan.ams.service.SsoClientService;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.bo.SessionModel;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.support.security.service.CustomAuthenticationFilter;
import cn.selrevan.ams.support.security.service.DynamicUrlRolePermissionMetadataSource;
import cn.selrevan.ams.support.security.service.LoginSuccessAuthenticationHandler;
import cn.selrevan.ams.support.security.util.TokenUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsHttpUtils;
import cn.selrevan.ams.util.AmsUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.savedrequest.NullRequestCache;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Spring Security配置, 各项取自AmsSecurityConfiguration的实现:
 * 免登录URL、登录URL及登录页、会话模式、URL角色权限; 并开启方法级@RolesAllowed校验
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(jsr250Enabled = true)
public class SpringSecurityConfig extends WebSecurityConfigurerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(SpringSecurityConfig.class);

    /**
     * 系统自带的免登录URL(登录页及登录URL另加)
     */
    private static final List<String> DEFAULT_PERMIT_MATCHERS = Arrays.asList(
            "/sso/**", "/html/index/**", "/error", "/swagger-ui.html", "/swagger-resources/**", "/v2/api-docs", "/webjars/**");

    /**
     * The same instance serves as the interceptor's metadata source; configure only supplies its
     * open-URL list, while its role rules come from its own initRolePermission and update methods.
     */
    @Autowired
    private DynamicUrlRolePermissionMetadataSource permissionMetadataSource;

    /**
     * Writes the login reply and removes the thread's DataBus; it is set on the login filter
     * below.
     */
    @Autowired
    private LoginSuccessAuthenticationHandler successHandler;

    /**
     * Read only in commence, where it decides whether unauthenticated requests are handled by SSO.
     */
    @Autowired
    private SsoClientService ssoClientService;

    /**
     * Used only in local session mode, where each login is registered; SecurityUser equality by
     * login name makes a user's sessions findable in it.
     */
    @Autowired
    private SessionRegistry sessionRegistry;

    /**
     * 当前用户改由Spring Security的登录主体提供
     */
    @PostConstruct
    public void registerUserManager() {
        // Runs once at bean initialisation, before requests are served, so later calls through the
        // UserContext instance get their current user from this manager.
        UserContext.getInstance().setUserManager(new SecurityUserManager());
    }

    /**
     * 登录过滤器(JSON或表单)
     */
    @Bean
    public CustomAuthenticationFilter customAuthenticationFilter() throws Exception {
        // Because this is a proxied @Configuration class, the calls from configure and from the
        // registration bean get this same container instance, so the URL and session strategy set
        // in configure apply to the bean.
        CustomAuthenticationFilter filter = new CustomAuthenticationFilter();
        // Uses the adapter's authentication manager, which resolves the user lookup set up for the
        // application.
        filter.setAuthenticationManager(authenticationManager());
        filter.setAuthenticationSuccessHandler(successHandler);
        filter.setAuthenticationFailureHandler((request, response, e) -> {
            // The filter's finally only clears the DataBus attributes; removing DataBus here
            // leaves nothing from the failed attempt on the thread.
            DataBus.remove();
            // Bad credentials get one fixed message; any other AuthenticationException, such as a
            // non-POST request or an unreadable JSON body from CustomAuthenticationFilter, passes
            // its own message on.
            String msg = e instanceof BadCredentialsException ? "用户名或密码错误" : e.getMessage();
            AmsHttpUtils.writeJson(response, HttpServletResponse.SC_UNAUTHORIZED, Response.buildFail("401", msg));
        });
        return filter;
    }

    /**
     * 登录过滤器只在安全过滤链中使用, 不注册为容器过滤器
     */
    @Bean
    public FilterRegistrationBean<CustomAuthenticationFilter> customAuthenticationFilterRegistration() throws Exception {
        FilterRegistrationBean<CustomAuthenticationFilter> registration = new FilterRegistrationBean<>(customAuthenticationFilter());
        // Spring Boot would otherwise register any Filter bean with the servlet container for
        // every URL, so the filter would run a second time outside the security chain.
        registration.setEnabled(false);
        return registration;
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // The assertion stops startup with a message when no AmsSecurityConfiguration
        // implementation is found, since every step below needs it.
        AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
        AmsAssert.notNull(securityConfig, "未实现SecurityConfiguration接口配置");

        // 免登录URL
        List<String> permitMatchers = new ArrayList<>();
        // The login page and login URL must be open, or an anonymous user could never reach them
        // and the entry point would redirect to a page it then refuses.
        permitMatchers.add(securityConfig.loginPage());
        permitMatchers.add(securityConfig.loginProcessingUrl());
        permitMatchers.addAll(DEFAULT_PERMIT_MATCHERS);
        // The list goes to the application's configuration first, so whatever it adds or removes
        // there is part of the copy taken on the next line.
        securityConfig.permitMatchers(permitMatchers);
        // setPermitMatchers copies the list, so later changes to permitMatchers in this method
        // have no effect.
        permissionMetadataSource.setPermitMatchers(permitMatchers);

        // 登录
        CustomAuthenticationFilter authenticationFilter = customAuthenticationFilter();
        // Replaces the filter's default POST /login URL with the configured one.
        authenticationFilter.setFilterProcessesUrl(securityConfig.loginProcessingUrl());
        // Takes the place of the standard form-login filter in the chain order.
        http.addFilterAt(authenticationFilter, UsernamePasswordAuthenticationFilter.class);
        // Session management publishes its SessionAuthenticationStrategy as a shared object during
        // chain init, after this method returns; a configurer's configure step runs after every
        // init, so the lookup is deferred to it.
        http.apply(new SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity>() {
            @Override
            public void configure(HttpSecurity builder) {
                // 与会话管理使用同一会话策略(更换session id、登记会话注册表)
                SessionAuthenticationStrategy sessionStrategy = builder.getSharedObject(SessionAuthenticationStrategy.class);
                // Null only when session management is absent from the chain; the filter then
                // keeps its default strategy, which does nothing.
                if (sessionStrategy != null) {
                    authenticationFilter.setSessionAuthenticationStrategy(sessionStrategy);
                }
            }
        });

        // URL权限
        http.authorizeRequests()
                .anyRequest().authenticated()
                .withObjectPostProcessor(new ObjectPostProcessor<FilterSecurityInterceptor>() {
                    // The rule declared above is superseded: both its metadata source and its
                    // expression-based decision manager are replaced here.
                    @Override
                    public <O extends FilterSecurityInterceptor> O postProcess(O interceptor) {
                        interceptor.setSecurityMetadataSource(permissionMetadataSource);
                        // Access is granted when either voter grants: RoleVoter handles ROLE_
                        // attributes, AuthenticatedVoter the IS_AUTHENTICATED_ ones; for
                        // NO_ROLE_GRANTED both abstain, and AffirmativeBased then denies because
                        // allowIfAllAbstainDecisions is false by default.
                        interceptor.setAccessDecisionManager(new AffirmativeBased(Arrays.asList(new RoleVoter(), new AuthenticatedVoter())));
                        return interceptor;
                    }
                });

        // 未登录、无权限
        String loginPage = securityConfig.loginPage();
        // Denied anonymous requests go to the entry point; denied logged-in users lacking a role
        // go to the access-denied handler and get a 403 JSON reply.
        http.exceptionHandling()
                .authenticationEntryPoint((request, response, e) -> commence(request, response, e, loginPage))
                .accessDeniedHandler((request, response, e) ->
                        AmsHttpUtils.writeJson(response, HttpServletResponse.SC_FORBIDDEN, Response.buildFail("403", "无权访问")));

        // 登出
        http.logout()
                .logoutUrl("/logout")
                .logoutSuccessHandler((request, response, authentication) -> {
                    // The standard logout handlers have already cleared the security context and
                    // invalidated any session; with CSRF disabled, /logout matches any HTTP
                    // method.
                    DataBus.remove();
                    AmsHttpUtils.writeJson(response, HttpServletResponse.SC_OK, Response.buildSucc());
                });

        // 会话
        if (SessionModel.TOKEN == securityConfig.sessionModel()) {
            // Spring Security neither creates nor reads a session for the context, so every
            // request must authenticate again through the token filter below.
            http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
            // Runs before the login filter, so a valid token is in the context when authorization
            // happens; being a plain instance rather than a bean, it is not registered with the
            // servlet container.
            http.addFilterBefore(new TokenAuthenticationFilter(securityConfig), UsernamePasswordAuthenticationFilter.class);
        } else {
            // -1 allows unlimited sessions per user, yet still turns on registry tracking and
            // ConcurrentSessionFilter, so a session marked expired in sessionRegistry gets the 401
            // below on its next request.
            http.sessionManagement()
                    .maximumSessions(-1)
                    .sessionRegistry(sessionRegistry)
                    .expiredSessionStrategy(event -> AmsHttpUtils.writeJson(event.getResponse(),
                            HttpServletResponse.SC_UNAUTHORIZED, Response.buildFail("401", "会话已失效, 请重新登录")));
        }

        // With CSRF protection off, POST login and logout requests need no CSRF token.
        http.csrf().disable();
        // No request is saved for replay after login, since the success handler replies with JSON
        // instead of redirecting.
        http.requestCache().requestCache(new NullRequestCache());
        // Pages may be framed only by pages of the same origin.
        http.headers().frameOptions().sameOrigin();

        // Called last, so settings the application makes here override those above.
        securityConfig.configureHttpSecurity(http);
    }

    /**
     * 未登录访问: 开启SSO时交由SSO处理(授权码登录或跳转认证中心); 否则AJAX请求返回401报文, 页面请求跳转登录页
     */
    private void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException e,
            String loginPage) throws IOException {
        // SSO handling may write or redirect on its own; on a runtime failure the context is
        // cleared and a 401 is written only if the response is not committed, as a committed
        // response cannot take a new status.
        if (ssoClientService.isSso()) {
            try {
                ssoClientService.ssoHandle(request, response);
            } catch (RuntimeException ex) {
                logger.error("SSO认证失败", ex);
                SecurityContextHolder.clearContext();
                if (!response.isCommitted()) {
                    AmsHttpUtils.writeJson(response, HttpServletResponse.SC_UNAUTHORIZED, Response.buildFail("401", ex.getMessage()));
                }
            } finally {
                // Runs on success and failure, so the DataBus used during SSO handling does not
                // stay on the thread.
                DataBus.remove();
            }
        } else if (AmsHttpUtils.isAjaxRequest(request)) {
            // AJAX callers get JSON, since following a redirect would hand them the login page's
            // HTML.
            AmsHttpUtils.writeJson(response, HttpServletResponse.SC_UNAUTHORIZED, Response.buildFail("401", "未登录或会话已失效"));
        } else {
            // loginPage is relative to the application, so the context path is prefixed: context
            // /ams and page /login.html give /ams/login.html.
            response.sendRedirect(request.getContextPath() + loginPage);
        }
    }

    /**
     * Token会话模式: 按请求头中的Token恢复登录用户
     */
    private static class TokenAuthenticationFilter extends OncePerRequestFilter {

        private final AmsSecurityConfiguration securityConfig;

        TokenAuthenticationFilter(AmsSecurityConfiguration securityConfig) {
            this.securityConfig = securityConfig;
        }

        /**
         * OncePerRequestFilter runs this body once per request even when the chain is re-entered
         * for a forward.
         */
        @Override
        protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws ServletException, IOException {
            String token = request.getHeader(TokenUtil.getHeader());
            // A token is used only while the configuration still holds it, as stored at login by
            // LoginSuccessAuthenticationHandler, so a token removed from that store is ignored
            // even if it parses.
            if (AmsUtils.isNotNull(token) && null != securityConfig.obtain(token)) {
                try {
                    // A token that fails to parse leaves no authentication here, and authorization
                    // then treats the request as anonymous.
                    Claims claims = TokenUtil.parseToken(token);
                    // The user is reloaded from the configuration by the token's subject, so roles
                    // reflect the configuration at each request rather than the token.
                    SecurityUser securityUser = securityConfig.getUserInfo(claims.getSubject());
                    SecurityContextHolder.getContext().setAuthentication(
                            new UsernamePasswordAuthenticationToken(securityUser, null, securityUser.getAuthorities()));
                } catch (JwtException e) {
                    logger.debug("Token无效: " + e.getMessage());
                }
            }
            // The chain continues in every case; a missing or rejected token only means no
            // authentication is set here.
            chain.doFilter(request, response);
        }
    }
}
