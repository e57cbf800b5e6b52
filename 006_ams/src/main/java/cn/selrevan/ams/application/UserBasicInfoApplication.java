/*
 * Serves user and role lookups for workflow callers by reading the user, role and user-role DAOs
 * directly. A user lookup adds the user's roles with a second query, and a role-code lookup walks
 * the user-role links to load each linked user. Every call reads from the database, since this
 * class caches nothing.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.dao.CommUserInfoDAO;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 用户基本信息操作
 */
@Lazy(false)
@Interaction(groupName = "ZZ.AMS.WORKFLOW.MANAGE")
public class UserBasicInfoApplication {
	private final static Logger logger = LoggerFactory.getLogger(BusinessSystemManager.class);

	@Autowired
	private CommUserInfoDAO userInfoDAO;
	@Autowired
	private CommRoleInfoDAO roleInfoDAO;
	@Autowired
	private AuthRUserRoleDAO authRUserRoleDAO;

	/**
	 * Static access point that returns the Spring bean from AppContext, so the injected DAOs are
	 * populated.
	 */
	@Uncheck
	public static UserBasicInfoApplication getInstance() {
		logger.debug("Instance BusinessManager");
		return AppContext.getBean(UserBasicInfoApplication.class);
	}

	/**
	 * 按角色编码查询角色信息
	 * 
	 * @param roleCode
	 * @return: CommRoleInfo
	 */
	@Trader(tradeCode = "PE1001", tradeName = "用户信息查询")
	public CommRoleInfo queryRoleDetails(String roleCode) {
		// This is a single DAO lookup with no further loading; the role's users are not filled in
		// here (see PE1003).
		return roleInfoDAO.selectByRoleCode(roleCode);
	}
	
	@Trader(tradeCode = "PE1002", tradeName = "角色信息查询")
	public CommUserInfo queryUserDetails(String loginName) {
		CommUserInfo userInfo = userInfoDAO.findByLoginName(loginName);
		// The role list is filled by a second query keyed by the user id. An unknown login name
		// gives null, as PE1001 does for an unknown role code.
		if (null != userInfo) {
			userInfo.setRoleList(roleInfoDAO.selectRolesByUserId(userInfo.getId()));
		}
		return userInfo;
	}
	
	@Trader(tradeCode = "PE1003", tradeName = "查询角色下所有用户")
	public List<CommUserInfo> queryUsersByRoleCode(String roleCode) {
		List<CommUserInfo> userInfos = new ArrayList<CommUserInfo>();
		CommRoleInfo roleInfo = roleInfoDAO.selectByRoleCode(roleCode);
		// An unknown role code has no users.
		if (null == roleInfo) {
			return userInfos;
		}
		// Links are read by the role's numeric id, not by its code.
		List<AuthRUserRole> userRoles = authRUserRoleDAO.selectByRoleId(roleInfo.getId());
		for (AuthRUserRole userRole : userRoles) {
			// This runs one primary-key query per link row, so a role with three users costs three
			// lookups. Links whose user row is gone are skipped, and the result order follows the
			// link rows.
			CommUserInfo dbCommUserInfo = userInfoDAO.selectByPrimaryKey(userRole.getUserId());
			if (null != dbCommUserInfo) {
				userInfos.add(dbCommUserInfo);
			}
		}
		return userInfos;
	}

}
