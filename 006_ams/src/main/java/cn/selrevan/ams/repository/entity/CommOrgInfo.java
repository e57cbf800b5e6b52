/*
 * Organization row that extends PageQuery, so one object serves as both a stored record and a
 * paged query condition. orgIdList is not stored and only narrows queries.
 */
package cn.selrevan.ams.repository.entity;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

import java.util.List;

/**
 * 机构信息(comm_org_info)
 */
public class CommOrgInfo extends PageQuery {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 机构号 */
    private String orgNo;

    /** 机构名称 */
    private String orgName;

    /** 上级机构ID, 根机构为0 */
    private Integer parentId;

    /** 查询条件: 机构ID范围(非表字段) */
    private List<Integer> orgIdList;

    /**
     * The id is boxed. A null id makes saveOrgInfo treat any row with the same number as a clash,
     * and the DAO decides insert or update from it.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * BusinessSystemManager.orgQuery maps a null parentId to tree pId 0, the same value a root org
     * stores.
     */
    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns null when unset.
     */
    public List<Integer> getOrgIdList() {
        return orgIdList;
    }

    public void setOrgIdList(List<Integer> orgIdList) {
        this.orgIdList = orgIdList;
    }
}
