/*
 * Serializable row of the role-resource link table: its own key, a role id, a resource id and a
 * string permission code carried on each link.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 角色资源关系(auth_r_role_reso)
 */
public class AuthRRoleReso implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 角色ID */
    private Integer roleId;

    /** 资源ID */
    private Integer resId;

    /** 权限码 */
    private String authCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    /**
     * The permission code is free text; no allowed values are checked here.
     */
    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
