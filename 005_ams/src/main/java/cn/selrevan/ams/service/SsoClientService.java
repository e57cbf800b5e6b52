/*
 * Client side of an authorization-code single sign-on. ssoRedirect or urlRedirect sends the
 * browser to the authorize URL carrying a random state kept in the session. On the return leg,
 * ssoHandle checks that state, passes the code to AmsSecurityConfiguration.loadUserByUsername,
 * signs the user in, changes the session id and redirects. The token methods exchange a code or a
 * refresh token for an AccessToken and cache it cluster-wide in DataBus, and getUserInfo fetches
 * the user for a token. Every endpoint URL and client credential is read from ParamManageService
 * under the "SSO" type on each call.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.sso.AccessToken;
import cn.selrevan.ams.pojo.sso.UserInfo;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.bo.LoginModel;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.support.security.service.LoginSuccessAuthenticationHandler;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsCollectionUtils;
import cn.selrevan.ams.util.AmsCryptUtils;
import cn.selrevan.ams.util.AmsHttpUtils;
import cn.selrevan.ams.util.AmsJsonUtils;
import cn.selrevan.ams.util.AmsUtils;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 授权码模式登录数据交互
 */
@Component
public class SsoClientService {
	private static final Logger logger = LoggerFactory.getLogger(SsoClientService.class);
	/** 会话中保存的本次授权请求的state, 回调时核对 */
	private static final String STATE_ATTRIBUTE = SsoClientService.class.getName() + ".state";

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private ParamManageService paramManageService;

    /**
     * 第一步：获取userid
     * @param code
     * @param redirectUri
     * @return
     */
    public UserInfo getUserId(String code, String redirectUri){

    	// The order is fixed: the code is exchanged for a token first, its access string is what
    	// the user-info call sends, and the whole token is then attached to the returned user.
    	AccessToken accessToken = getAccessToken(code, redirectUri);
        UserInfo userInfo = getUserInfo(accessToken.getAccessToken());
        userInfo.setAccessToken(accessToken);
        return userInfo;
    }



	/**
     * 第零步：获取刷新token,更新缓存中的token
     * @param refreshToken
     * @return
     */
	public AccessToken refreshToken(String refreshToken){
		// When no refresh token is passed, this falls back to the one inside the token cached
		// cluster-wide by an earlier exchange or refresh.
		if(AmsUtils.isNull(refreshToken)) {
			AccessToken cacheAccessToken = (AccessToken)DataBus.getAttribute(AccessToken.class.getName(), DataBus.SCOPE.CLUSTER);
			if(null != cacheAccessToken) refreshToken = cacheAccessToken.getRefreshToken();
		}
    	AmsAssert.notNull(refreshToken, "code不能为空");
		String refreshTokenUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.refresh-token-url");
		HttpHeaders headers = new HttpHeaders();
        Map param = Maps.newHashMap();

        HttpEntity httpEntity = new HttpEntity(param, headers);
        // The refresh token goes in the query string; the POST body is an empty map and no extra
        // headers are set.
        String url = refreshTokenUrl + "?refresh_token=" + refreshToken;
		logger.debug("\ntoken刷新令牌URL:" + refreshTokenUrl);
		ResponseEntity<AccessToken> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, AccessToken.class);
		logger.debug("\ntoken刷新令牌:" + responseEntity.getBody());
		if(HttpStatus.OK == responseEntity.getStatusCode()) {
			AccessToken accessToken = responseEntity.getBody();
			// Overwrites the cached token, so a later call without an argument uses the newest
			// refresh token.
			DataBus.addAttribute(AccessToken.class.getName(), accessToken, DataBus.SCOPE.CLUSTER); // 刷新token时需要更新
			return accessToken;
		}
    	
		// On a non-200 status, the message in the response body becomes the failure.
		AmsAssert.fail(responseEntity.getBody().getMessage());
		return null;
	}

    /**
     * 第二步：获取acess_token
     *
     * @param code
     * @param redirectUri
     * @return
     */
    public AccessToken getAccessToken(String code, String redirectUri){
    	AmsAssert.notNull(code, "code不能为空");
		String accessTokenUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.access-token-url");
		String clientId = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.client-id");
		String clientSecret = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.client-secret");
		HttpHeaders headers = new HttpHeaders();
        // The client id and secret are sent as HTTP Basic credentials, the Base64 form of
        // "id:secret".
        headers.add("Authorization", "Basic " + AmsCryptUtils.encoderForBase64(clientId + ":" +clientSecret));
        Map param = Maps.newHashMap();

        HttpEntity httpEntity = new HttpEntity(param, headers);
        // code and redirect_uri are appended to the query string as given, without encoding.
        String url = accessTokenUrl + "?code=" + code + "&redirect_uri=" + redirectUri;
		logger.debug("\ntoken授权码换令牌URL:" + accessTokenUrl);
		ResponseEntity<AccessToken> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, AccessToken.class);
		logger.debug("\ntoken授权码换令牌:" + responseEntity.getBody());
		if(HttpStatus.OK == responseEntity.getStatusCode()) {
			AccessToken accessToken = responseEntity.getBody();
			// The same cache key that refreshToken reads back when it is called without an
			// argument.
			DataBus.addAttribute(AccessToken.class.getName(), accessToken, DataBus.SCOPE.CLUSTER); // 保存在集群缓存中
			return accessToken;
		}
    	
		AmsAssert.fail(responseEntity.getBody().getMessage());

        return null;
    }



    /**
     * 第三步：获取userid
     * @param accessToken
     * @return
     */
    public UserInfo getUserInfo(String accessToken){
    	String userInfoUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.userinfo-url");
    	AmsAssert.notNull(accessToken, "accessToken不能为空");
        Map param = Maps.newHashMap();
        HttpEntity httpEntity = new HttpEntity(param, new HttpHeaders());
        // The access token travels as the token query parameter of a POST with an empty body.
        String url = userInfoUrl + "?token=" + accessToken;
		logger.debug("\ntoken验证返回报文为URL:" + userInfoUrl);
		ResponseEntity<UserInfo> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, UserInfo.class);
		logger.debug("\ntoken验证返回报文为:" + responseEntity.getBody());
		if(HttpStatus.OK == responseEntity.getStatusCode()) {
			return responseEntity.getBody();
		}
    	
		AmsAssert.fail(responseEntity.getBody().getMessage());
		return null;
    }
    
    /**
     * 是否开启单点登录（SSO）
     * @return
     */
    public Boolean isSso() {
		String ssoEnable = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.enable");
		if(AmsUtils.isNotNull(ssoEnable)) {
			return Boolean.parseBoolean(ssoEnable);
		}
		// An empty setting, as judged by AmsUtils.isNotNull, means SSO is on. Any set value other
		// than "true" (in any letter case) turns it off.
		return true;
    }
    
	/**
	 * SSO单点登录逻辑处理
	 * @param request
	 * @param response
	 * @throws IOException
	 */
    public void ssoHandle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	SecurityUser securityUser = null;
    	String code = request.getParameter("code");
		String requestUrl = request.getRequestURL().toString();
    	// A code parameter marks the callback leg; without one, the request is sent off to
    	// authorize.
    	if(AmsUtils.isNotNull(code)) { // 授权码模式登录, 不需要用户名和密码
    		// getSession(false) creates no new session here. With no session there is no stored
    		// state, so the check below fails.
    		HttpSession session = request.getSession(false);
    		Object state = null == session ? null : session.getAttribute(STATE_ATTRIBUTE);
    		// The state the provider returns must equal the one newState stored, which ties this
    		// callback to an authorization request this browser started.
    		if(null == state || !state.equals(request.getParameter("state"))) {
    			AmsAssert.fail("SSO认证state校验失败");
    		}
    		// Removing the state lets each value complete only one callback.
    		session.removeAttribute(STATE_ATTRIBUTE);
    		AmsSecurityConfiguration securityConfig = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);
    		Map<String, Object> params = new HashMap<String, Object>(); // token认证模式
    		// The callback's own URL is passed on as redirect_uri, the same request URL that
    		// urlRedirect sent to the authorize endpoint.
    		params.put("redirect_uri", requestUrl); 
    		securityUser = securityConfig.loadUserByUsername(code, LoginModel.UACSSO, params, false);
    		if(null != securityUser) {
	        	// Authentication is placed in the context before the session id changes and before
	        	// the success handler runs on the request.
	        	SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(securityUser, null, securityUser.getAuthorities()));
	        	// A new session id after login, so an id known before sign-in is not carried into
	        	// the signed-in session.
	        	request.changeSessionId(); // 登录后更换会话编号
	        	// 保存个人信息至session
	        	LoginSuccessAuthenticationHandler successHandler = AppContext.getBean(LoginSuccessAuthenticationHandler.class);
	        	successHandler.securityUserHandle(request);
				// getRequestURL leaves out the query string, so this redirect returns to the same
				// path without code and state.
				response.sendRedirect(requestUrl);
    		}
			// When no user is loaded, nothing is written and no redirect is sent.
			return;
    	}
    	
    	this.ssoRedirect(request, response);
    }
    
    /**
     * SSO重定向认证处理（若是AJAX请求，则返回重定向地址;若非AJAX请求，直接重定向）
     * @param request
     * @param response
     * @throws IOException
     */
	public void ssoRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String authorizeUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.authorize-code-url");
		String clientId = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.client-id");
		String requestURL = request.getRequestURL().toString(); // 当前请求访问全路径
		// AJAX callers get a JSON EntityResponse with status 302 and the authorize URL under
		// redirectUrl, for the front end to navigate to. Other callers get a real redirect.
		if(AmsHttpUtils.isAjaxRequest(request)) {
			response.setCharacterEncoding("utf-8");
			response.setContentType("application/json;charset=utf-8");
			response.setStatus(302);
			ServletOutputStream out = response.getOutputStream();
			// AJAX请求，前端路由模式跳转
			String frontRedirectUrl = authorizeUrl + "?client_id=" + clientId + "&response_type=code&scope=all&state=" + newState();
			EntityResponse entityResponse = EntityResponse.buildFail(AmsCollectionUtils.newHashMap("redirectUrl", frontRedirectUrl), "302", "请进入SSO认证");
			entityResponse.setStatus(302);
			out.write(AmsJsonUtils.objectToJson(entityResponse).getBytes("UTF-8"));
			out.flush();
		} else {
			// Ordinary requests are redirected to the authorize page with the current URL as the
			// return address.
			this.urlRedirect(response, requestURL);
		}

	}
	
	/**
	 * 请求重定向
	 * @param response
	 * @param requestURL
	 * @throws IOException
	 */
	public void urlRedirect(HttpServletResponse response, String requestURL) throws IOException {
		String authorizeUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.authorize-code-url");
		String clientId = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.client-id");
		// Calling newState stores a fresh state in the session and replaces any earlier one, so
		// only the latest pending authorization can pass the check in ssoHandle.
		String redirectUrl = authorizeUrl + "?client_id=" + clientId + "&redirect_uri=" + requestURL + "&response_type=code&scope=all&state=" + newState();
		response.sendRedirect(redirectUrl); // 跳转到UAC登录
	}

	/**
	 * 生成本次授权请求的随机state, 保存至当前请求的会话
	 * @return
	 */
	private String newState() {
		// A random UUID for each authorization request.
		String state = UUID.randomUUID().toString();
		// getSession() creates a session when none exists, so the state lasts until the callback.
		// currentRequestAttributes needs a request bound to the current thread and throws
		// IllegalStateException outside one.
		HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		session.setAttribute(STATE_ATTRIBUTE, state);
		return state;
	}

}
