/*
 * Documentation model of the login body; CustomAuthenticationFilter reads the login fields into a
 * map instead, and these field names match that filter's default username and password parameter
 * names.
 */
package cn.selrevan.ams.pojo.dto;

/**
 * 用户名密码登录报文(接口文档模型)
 */
public class UsernamePasswordLogin {

    /**
     * 登录名
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
