/*
 * Carries one role's values as a serializable bean whose accessors only read and write fields,
 * with no checks, so any field may be null.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 角色信息(comm_role_info)
 */
public class CommRoleInfo implements Serializable {

    /**
     * Kept fixed so the serialized form keeps this version number when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 角色代码 */
    private String roleCode;

    /** 角色名称 */
    private String roleName;

    /** 状态: 01有效 */
    private String status;

    /** 新增时复制其权限的角色ID(非表字段) */
    private Integer copyRoleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Nothing here checks that copyRoleId names an existing role or one other than id.
     */
    public Integer getCopyRoleId() {
        return copyRoleId;
    }

    public void setCopyRoleId(Integer copyRoleId) {
        this.copyRoleId = copyRoleId;
    }
}
