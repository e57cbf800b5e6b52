package cn.selrevan.ams.support.security.bo;

/**
 * 登录模式
 */
public enum LoginModel {
    PASSWORD, // 用户名密码登录
    UACSSO    // 统一认证中心授权码登录(SSO)
}
