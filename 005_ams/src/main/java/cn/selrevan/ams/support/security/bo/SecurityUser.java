/*
 * Principal created for each logged-in user and held in the security context, the session or, in
 * token mode, rebuilt per request. Authorities are derived on every call from the role codes, and
 * the account-state checks all return true, so only the credentials decide a login. Equality and
 * hash use only the login name, so the session registry treats two logins with the same name as
 * one user. Password and access token are excluded from JSON, so they do not appear in login
 * replies.
 */
package cn.selrevan.ams.support.security.bo;

import cn.selrevan.ams.pojo.sso.AccessToken;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户(Spring Security主体)
 *
 * <p>用户名为登录名; 权限为 "ROLE_" + 大写角色代码; 按登录名判断相等(会话注册表按此查找用户会话)
 */
public class SecurityUser implements UserDetails, Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String userName;
    private String loginName;
    private String passWord;
    private String orgnNo;
    private String orgnName;
    private List<String> roleCodes;
    private String loginAuthOrgNo;
    private String empNo;
    private String busiDate;
    private String sysName;
    private LoginModel loginModel;
    private AccessToken accessToken;

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // A null role list gives no authorities, so the user passes only URLs that require no
        // role.
        if (roleCodes == null) {
            return Collections.emptyList();
        }
        // The ROLE_ prefix matches what RoleVoter expects; e.g. role codes [admin, Audit] give
        // ROLE_ADMIN and ROLE_AUDIT.
        return roleCodes.stream().map(code -> new SimpleGrantedAuthority("ROLE_" + code.toUpperCase()))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the password out of the JSON that LoginSuccessAuthenticationHandler writes when it
     * returns this object.
     */
    @JsonIgnore
    @Override
    public String getPassword() {
        return passWord;
    }

    @Override
    public String getUsername() {
        return loginName;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Also ignored, since Jackson would otherwise still emit the password under the name passWord.
     */
    @JsonIgnore
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getOrgnNo() {
        return orgnNo;
    }

    public void setOrgnNo(String orgnNo) {
        this.orgnNo = orgnNo;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public List<String> getRoleCodes() {
        return roleCodes;
    }

    public void setRoleCodes(List<String> roleCodes) {
        this.roleCodes = roleCodes;
    }

    public String getLoginAuthOrgNo() {
        return loginAuthOrgNo;
    }

    public void setLoginAuthOrgNo(String loginAuthOrgNo) {
        this.loginAuthOrgNo = loginAuthOrgNo;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getBusiDate() {
        return busiDate;
    }

    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public LoginModel getLoginModel() {
        return loginModel;
    }

    public void setLoginModel(LoginModel loginModel) {
        this.loginModel = loginModel;
    }

    /**
     * The authentication centre's token likewise stays out of JSON replies.
     */
    @JsonIgnore
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SecurityUser)) {
            return false;
        }
        // Only the login name counts: two objects with the same login name are equal even if their
        // roles differ, and two null login names are equal.
        return Objects.equals(loginName, ((SecurityUser) o).loginName);
    }

    @Override
    public int hashCode() {
        // Must agree with equals, since SessionRegistry keys principals in a map.
        return Objects.hashCode(loginName);
    }

    @Override
    public String toString() {
        // Leaves out password, token and organisation fields, so logging a principal prints no
        // credentials.
        return "SecurityUser{id=" + id + ", loginName=" + loginName + ", userName=" + userName
                + ", roleCodes=" + roleCodes + ", loginAuthOrgNo=" + loginAuthOrgNo + "}";
    }
}
