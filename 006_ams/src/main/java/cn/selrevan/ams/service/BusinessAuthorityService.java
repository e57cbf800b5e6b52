/*
 * Answers admin and organization-scope questions for the current user, taken from DataBus and the
 * AmsContextHolder user context. isAdminRole checks the user's roles in the database and backs
 * tryAdminAuth. isAdminUser relies on the context's role codes or the login name instead. The org
 * methods collect ids or entities under the user's organization, and getOwnerOrg walks child orgs
 * recursively.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.support.exception.ExceptionCode;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessAuthorityService {

	@Autowired
	private CommRoleInfoDAO roleInfoDAO;
	@Autowired
	private CommOrgInfoDAO orgInfoDAO;
	@Autowired
	private AuthRUserRoleDAO authRUserRoleDAO;
	public boolean isAdminRole() {
		boolean isAdmin = false;
		Integer userId = DataBus.getUserId();
		List<Integer> roleIdList = authRUserRoleDAO.findByRoleIdByUserId(userId);
		// Once a role qualifies, the remaining roles are still loaded but no longer tested; a user
		// with no roles is not admin.
		for (Integer roleId : roleIdList) {
			CommRoleInfo roleInfo = roleInfoDAO.selectByPrimaryKey(roleId);
			if (!isAdmin) {
				isAdmin = isHaveAdmin(roleInfo);
			}
		}
		return isAdmin;
	}

	/**
	 * 根据用户角色或登录名判断是否admin用户
	 */
	public boolean isAdminUser() {
		// The role code must be exactly lowercase admin, with no status check, so a role coded
		// Admin passes isAdminRole but not this test.
		return  (null!=AmsContextHolder.getUserContext().getRoleCodes() && AmsContextHolder.getUserContext().getRoleCodes().contains("admin") )
				|| "admin".equals(DataBus.getLoginName());
	}

	/**
	 * Uses the database check rather than isAdminUser; failure throws with
	 * ExceptionCode.AUTH_INSUFFLCIENT.
	 */
	public void tryAdminAuth() {
		if (!isAdminRole()) {
			ExceptionUtil.throwAppException("无管理员权限", ExceptionCode.AUTH_INSUFFLCIENT);
		}
	}

	private boolean isHaveAdmin(CommRoleInfo roleInfo) {
		// Status must equal 01 before the code is compared to ADMIN without regard to case.
		if (!"01".equals(roleInfo.getStatus())) {
			return false;
		}
		if ("ADMIN".equals(roleInfo.getRoleCode().toUpperCase())) {
			return true;
		}
		return false;
	}

	public List<Integer> selectSelfAndSubById() {
		List<Integer> rtList = new ArrayList<>();
		// Without a DataBus instance the org lookup is skipped and an empty list is returned.
		if (null != DataBus.getUncheckInstance()) {
			CommOrgInfo orgInfo = orgInfoDAO.selectByOrgNo(AmsContextHolder.getUserContext().getOrgNo());
			rtList = orgInfoDAO.selectSelfAndSubById(orgInfo.getId());
		}
		return rtList;
	}
	
	public List<Integer> selectSelfAndSubByLoginAuthOrgId() {
		List<Integer> rtList = new ArrayList<>();
		// Also requires a login auth org number in the context.
		if (null != DataBus.getUncheckInstance()&&AmsUtils.isNotNull(AmsContextHolder.getUserContext().getLoginAuthOrgNo())) {
			CommOrgInfo orgInfo = orgInfoDAO.selectByOrgNo(AmsContextHolder.getUserContext().getLoginAuthOrgNo());
			rtList = orgInfoDAO.selectSelfAndSubById(orgInfo.getId());
		}
		return rtList;
	}

	public List<CommOrgInfo> getSelfAndOwnerOrg() {
		CommOrgInfo orgInfo = orgInfoDAO.selectByOrgNo(AmsContextHolder.getUserContext().getOrgNo());
		List<CommOrgInfo> rtList = getOwnerOrg(orgInfo.getId());
		// The user's own org is appended last: for A with children B and D, and C under B, the
		// result is [B, D, C, A].
		rtList.add(orgInfo);
		return rtList;
	}
	
	public List<CommOrgInfo> getOwnerOrg(Integer orgId) {
		List<CommOrgInfo> rtList = new ArrayList<>();
		// Each level's direct children come before their descendants; the recursion stops when an
		// org has no children.
		List<CommOrgInfo> childOrgs = orgInfoDAO.selectByParentId(orgId);
		rtList.addAll(childOrgs);
		if (null != childOrgs && childOrgs.size() > 0) {
			childOrgs.forEach((orgInfo) -> {
				rtList.addAll(getOwnerOrg(orgInfo.getId()));
			});
		}
		return rtList;
	}
	


}
