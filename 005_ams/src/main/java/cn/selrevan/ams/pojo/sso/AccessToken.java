/*
 * Jackson-bound reply from the authentication centre for code exchange and token refresh. The
 * snake_case JSON names map onto the two token fields, and unknown properties are ignored, so
 * extra fields in the reply do not break parsing. It is Serializable because SecurityUser, which
 * is itself serializable, holds one.
 */
package cn.selrevan.ams.pojo.sso;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 认证中心返回的访问令牌(授权码换令牌、刷新令牌的应答)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    /**
     * 认证中心返回的提示信息
     */
    private String message;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
