/*
 * Serializable row of the org-resource link table: its own key plus the org id and resource id it
 * joins.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 机构资源关系(auth_r_org_reso)
 */
public class AuthROrgReso implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 机构ID */
    private Integer orgId;

    /** 资源ID */
    private Integer resId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Ids are boxed Integers, so unset values stay null rather than 0.
     */
    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }
}
