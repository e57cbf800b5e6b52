/*
 * Serializable row of the user-role link table, keyed by its own id and pairing a user id with a
 * role id.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 用户角色关系(auth_r_user_role)
 */
public class AuthRUserRole implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 用户ID */
    private Integer userId;

    /** 角色ID */
    private Integer roleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * AuthRUserRoleDAO reads this value to collect the role ids of a user.
     */
    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }
}
