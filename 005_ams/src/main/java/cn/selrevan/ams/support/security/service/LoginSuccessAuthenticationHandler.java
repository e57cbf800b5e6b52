/*
 * Runs after CustomAuthenticationFilter authenticates: it lets the configuration update the
 * logged-in user, then replies with JSON. In token mode it creates a token from the user, passes
 * the token and its claims to the configuration for storage, which TokenAuthenticationFilter later
 * checks with obtain, and returns the token. In session mode it builds the user info into DataBus,
 * copies DataBus into the HTTP session and returns the user. The thread's DataBus is removed
 * afterwards on every path, exceptions included.
 */
package cn.selrevan.ams.support.security.service;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.comm.WebGlobalInfo;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.service.SecurityUserManager;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.bo.SessionModel;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.support.security.util.TokenUtil;
import cn.selrevan.ams.util.AmsHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * 登录成功处理: 本地会话模式下保存用户信息至session并返回登录用户; Token模式下返回Token
 */
@Component
public class LoginSuccessAuthenticationHandler implements AuthenticationSuccessHandler {

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws IOException {
        try {
            AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
            // The cast holds only if the authentication manager produced a SecurityUser principal.
            SecurityUser securityUser = (SecurityUser) authentication.getPrincipal();
            securityConfig.updateUser(securityUser);

            if (SessionModel.TOKEN == securityConfig.sessionModel()) {
                Map<String, Object> claims = new HashMap<>();
                // The same claims map passed to createToken is the one stored with the token, so
                // whatever createToken puts in it is kept.
                String token = TokenUtil.createToken(securityUser, claims);
                securityConfig.storage(token, claims);
                AmsHttpUtils.writeJson(response, HttpServletResponse.SC_OK, EntityResponse.build(token));
            } else {
                // Has to run before the finally removes DataBus, because it reads from DataBus.
                securityUserHandle(request);
                AmsHttpUtils.writeJson(response, HttpServletResponse.SC_OK, EntityResponse.build(securityUser));
            }
        } finally {
            // 登录请求不经过MVC拦截器, 在此清理本线程的DataBus
            DataBus.remove();
        }
    }

    /**
     * 将当前登录用户放入DataBus的用户信息, 并保存至session
     *
     * @param request 请求
     */
    public void securityUserHandle(HttpServletRequest request) {
        // getUserInfo is relied on to fill the DataBus user info that the next line copies into
        // the session.
        new SecurityUserManager().getUserInfo();
        // getSession() creates a session if none exists, so a session-mode login always ends with
        // one.
        WebGlobalInfo.setGlobalInfo2HttpSession(request.getSession(), DataBus.getInstance());
    }
}
