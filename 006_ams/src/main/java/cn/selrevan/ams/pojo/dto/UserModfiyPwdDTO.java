/*
 * Serializable input for a password change: a login name plus the old and the new password as
 * plain strings. Nothing here validates or masks them.
 */
package cn.selrevan.ams.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 用户修改密码入参
 */
public class UserModfiyPwdDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("用户名")
    private String loginName;

    @ApiModelProperty("旧密码")
    private String oldPassword;

    /**
     * Nothing here checks that the new password differs from the old one or meets any rule; that
     * is left to the caller.
     */
    @ApiModelProperty("新密码")
    private String newPassword;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
