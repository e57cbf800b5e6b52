/*
 * Holds one user's row values together with display and filter fields kept beside them, and
 * inherits from PageQuery. Every accessor is a plain read or write with no checks or copying, so
 * fields derived from others, such as roleNames from roleList, keep whatever value was last set
 * until they are set again.
 */
package cn.selrevan.ams.repository.entity;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

import java.util.List;

/**
 * 用户信息(comm_user_info)
 */
public class CommUserInfo extends PageQuery {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 登录名 */
    private String loginName;

    /** 用户姓名 */
    private String userName;

    /** 登录密码(加密后) */
    private String passWord;

    /** 状态: 01正常 02无效 */
    private String status;

    /** 所属机构ID */
    private Integer orgId;

    /** 员工号 */
    private String empNo;

    /** 授权机构ID, 多个以逗号分隔 */
    private String authOrgId;

    /** 最近登录的授权机构ID */
    private Integer loginOrgId;

    /** 最近登录时间 yyyyMMddHHmmss */
    private String loginTime;

    /** 用户的角色(非表字段) */
    private List<CommRoleInfo> roleList;

    /** 角色名称, 逗号分隔(非表字段) */
    private String roleNames;

    /** 授权机构名称, 逗号分隔(非表字段) */
    private String authOrgNames;

    /** 查询条件: 所属机构ID范围(非表字段) */
    private List<Integer> orgIdList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the field unchanged; this class neither encrypts, hides nor checks the value.
     */
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    /**
     * Kept as one comma-separated string; callers split it into ids, and nothing here checks them.
     */
    public String getAuthOrgId() {
        return authOrgId;
    }

    public void setAuthOrgId(String authOrgId) {
        this.authOrgId = authOrgId;
    }

    public Integer getLoginOrgId() {
        return loginOrgId;
    }

    /**
     * loginOrgId is a single id; nothing here checks that it appears in authOrgId.
     */
    public void setLoginOrgId(Integer loginOrgId) {
        this.loginOrgId = loginOrgId;
    }

    public String getLoginTime() {
        return loginTime;
    }

    /**
     * No format check is made: the expected value has the 14-digit shape that
     * AmsDateUtils.getCurrentTime14 returns.
     */
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public List<CommRoleInfo> getRoleList() {
        return roleList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getRoleList.
     */
    public void setRoleList(List<CommRoleInfo> roleList) {
        this.roleList = roleList;
    }

    public String getRoleNames() {
        return roleNames;
    }

    /**
     * Set separately from roleList; changing one does not update the other.
     */
    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public String getAuthOrgNames() {
        return authOrgNames;
    }

    public void setAuthOrgNames(String authOrgNames) {
        this.authOrgNames = authOrgNames;
    }

    public List<Integer> getOrgIdList() {
        return orgIdList;
    }

    /**
     * Same reference rule as roleList: the list is kept, not copied.
     */
    public void setOrgIdList(List<Integer> orgIdList) {
        this.orgIdList = orgIdList;
    }
}
