/*
 * Handles POSTs to the login URL: it merges form and JSON parameters, publishes them with the
 * configured login mode on the thread's DataBus, and authenticates a username and password token
 * through the authentication manager. The DataBus attributes exist only while authenticate runs,
 * so user-loading code can read extra login fields; they are cleared afterwards whatever the
 * outcome. The success or failure handler then removes the DataBus itself.
 */
package cn.selrevan.ams.support.security.service;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * 登录过滤器: 登录参数可以是表单参数, 也可以是JSON报文字段(同名时以JSON为准)
 *
 * <p>全部登录参数及登录模式("LoginModel")放入DataBus, 供用户加载时读取
 */
public class CustomAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    /**
     * ObjectMapper is thread-safe for reading once configured, and this shared instance is never
     * reconfigured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
            throws AuthenticationException {
        // The rejection reaches the failure handler and comes back as a 401 carrying this message.
        if (!"POST".equals(request.getMethod())) {
            throw new AuthenticationServiceException("不支持的登录请求方式: " + request.getMethod());
        }
        Map<String, Object> params = obtainParams(request);
        // A missing username becomes an empty string and surrounding spaces are trimmed, e.g. "
        // alice " logs in as "alice"; the password is not trimmed, so its spaces count.
        String username = Objects.toString(params.get(getUsernameParameter()), "").trim();
        String password = Objects.toString(params.get(getPasswordParameter()), "");

        AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
        // 每次登录使用新的DataBus, 不带入本线程上次请求的信息
        DataBus.remove();
        // Every parameter, the password included, is visible to user-loading code while
        // authenticate runs; null values are stored as they are.
        params.forEach(DataBus::addAttribute);
        // The mode is null when no configuration bean exists, so code reading it must allow for
        // that.
        DataBus.addAttribute("LoginModel", null == securityConfig ? null : securityConfig.loginModel());

        UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(username, password);
        // Attaches the request's remote address and session id as the token's details.
        setDetails(request, authRequest);
        try {
            return getAuthenticationManager().authenticate(authRequest);
        } finally {
            // 登录参数(含密码)不再保留
            DataBus.clearAttributes();
        }
    }

    /**
     * 供外部(如流程引擎用户校验)使用的认证管理器
     */
    public AuthenticationManager holdAuthenticationManager() {
        // Exposes the protected getter, so callers outside the filter chain use the same manager
        // the login filter does.
        return getAuthenticationManager();
    }

    /**
     * 读取请求参数, 再以JSON报文字段覆盖
     */
    private Map<String, Object> obtainParams(HttpServletRequest request) {
        Map<String, Object> params = new HashMap<>();
        // Only the first value of a repeated parameter is kept, e.g. ?role=a&role=b gives role=a.
        request.getParameterMap().forEach((name, values) -> params.put(name, values.length > 0 ? values[0] : null));

        String contentType = request.getContentType();
        // Any content type containing json, such as application/json;charset=UTF-8, triggers body
        // parsing.
        if (contentType != null && contentType.toLowerCase().contains("json")) {
            try (InputStream in = request.getInputStream()) {
                byte[] body = in.readAllBytes();
                // An empty body leaves the form values alone.
                if (body.length > 0) {
                    // The body must be a JSON object; a top-level array or scalar fails to map,
                    // and that IOException becomes a 401 through the failure handler.
                    Map<?, ?> json = objectMapper.readValue(body, Map.class);
                    // JSON fields overwrite form parameters of the same name; nested objects stay
                    // as maps or lists.
                    json.forEach((name, value) -> params.put(String.valueOf(name), value));
                }
            } catch (IOException e) {
                throw new AuthenticationServiceException("登录报文格式错误", e);
            }
        }
        return params;
    }
}
