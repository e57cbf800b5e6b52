package cn.selrevan.ams.support.security.bo;

/**
 * URL权限认证模式
 */
public enum UrlPermissionMode {
    CONFIG_CHECK, // 只校验资源表中配置的URL
    FORCE_CHECK   // 所有API URL都入资源表并校验, ADMIN角色可访问全部URL
}
