package cn.selrevan.ams.support.security.config;

import cn.selrevan.ams.support.security.bo.LoginModel;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.bo.SessionModel;
import cn.selrevan.ams.support.security.bo.UrlPermissionMode;
import cn.selrevan.ams.support.security.util.TokenUtil;

import java.util.List;
import java.util.Map;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * Security 相关配置
 *
 * 外部项目如果要启用Security, 需要扩展实现
 *
 */
public interface AmsSecurityConfiguration {


    // ===========================================================================
    //                             必须实现的抽象方法
    // ===========================================================================


    /**
     * 登录用户信息加载
     *
     *
     * @param userName 登录用户名
     * @param loginModel 登录模式（目前兼容适配OAuth2与非OAuth2，需要根据登录模式，选择sql或者
     * @param params 登录参数（注意，可以通过params获取access_token参数，请修改sql时自行判断）
     * @param pass 是否只验证用户密码
     * @return
     */
    SecurityUser loadUserByUsername(String userName, LoginModel loginModel, Map<String, Object> params, Boolean pass);


    /**
     * 登录用户更新
     *
     * @param user 登录用户
     */
    default void updateUser(SecurityUser user) {
    }


    /**
     * 根据登录用户名, 获取用户信息
     *
     * @param userName 登录用户名
     * @return
     */
    default SecurityUser getUserInfo(String userName) {
        return new SecurityUser();
    }

    default void storage(String token, Map<String, Object> attributes) {
        TokenUtil.cacheAddToken(token, attributes);
    }

    default Map<String, Object> obtain(String token) {
        return TokenUtil.cacheGetToken(token);

    }


    /**
     * HttpSecurity 相关配置
     * @param httpSecurity
     */
    default void configureHttpSecurity(HttpSecurity httpSecurity) {
    }

    /**
     * 无权限访问的，到url配置，提供一定机制来放开url匹配
     * <p>
     * 子类可以进行url配置
     *
     * @param permitMatchers Ant模式的url匹配：* 匹配一层 ** 匹配所有
     */
    default void permitMatchers(List<String> permitMatchers) {
    }

    /**
     *  内置的/login可向外暴露, 但default默认走的 UsernamePasswordAuthenticationFilter,这是FORM模式，我们使用的是JSON模式
     *  当前要自定义一个唯一的登陆接口，故:
     *  1. request username 与 requestbody username兼容
     *  2. paramter name 与 requesbody name兼容
     * @return
     */
    default String loginProcessingUrl( ) {
        return "/login";
    }


    /**
     * 登陆页面
     *
     * 注意： 需要在 permitMatchers中配置, 防止无权限无法访问登陆页面
     *
     * @return
     */
    default String loginPage() {
        return "/";
    }


    // ===========================================================================
    //   配置 -  Authorities, url授权相关配置 ( 如果自定义实现了CustomFilterInvocationSecurityMetadataSource, 应该就不需要再实现这些方法了
    // ===========================================================================
    /**
     *  配置Roles
     *
     * @param roles 完整角色集合, 可随便设置，主要保证完整性对此
     * @param urlRoles url与role的对应关系登陆用户的权限(不要缺少任何url)
     */
    default void configRoleMaps(List<ConfigAttribute> roles, Map<String, List<ConfigAttribute>> urlRoles) {
    }


    /**
     * url权限认证模式
     * @return
     */
    default UrlPermissionMode urlPermissionMode() {
        return UrlPermissionMode.CONFIG_CHECK;
    }


    // ===========================================================================
    //   配置 -  其他
    // ===========================================================================


    /**
     * 加密方式
     *
     * @return
     */
    default  String encodingId() {
        return "MD5";
    }

    /**
     * 默认以登录密码作为加密密钥，也可以单独设置特定密钥（设置输入json中键名即可，一般是access_token之类）
     * @return
     */
    default LoginModel loginModel() {
        return LoginModel.PASSWORD;
    }


    /**
     * 会话类型（本地会话/Token）
     * @return
     */
    default SessionModel sessionModel() {
        return SessionModel.SESSION;
    }





}
