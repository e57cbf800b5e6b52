/*
 * Jackson-bound user profile from the authentication centre; unknown properties are ignored, so
 * extra fields in the reply are dropped. The sub value is the login name in this system, which is
 * what links an SSO identity to a local user. The accessToken field has no JsonProperty mapping,
 * so it binds only from a property named accessToken or is set in code.
 */
package cn.selrevan.ams.pojo.sso;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 认证中心返回的用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户标识, 即本系统登录名
     */
    private String sub;

    /**
     * 用户姓名
     */
    private String name;

    /**
     * 所属机构号
     */
    private String orgNo;

    /**
     * 认证中心返回的提示信息
     */
    private String message;

    /**
     * 取得本用户信息所用的令牌
     */
    private AccessToken accessToken;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
