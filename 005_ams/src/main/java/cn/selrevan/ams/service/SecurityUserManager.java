/*
 * Supplies the factory UserContext with the signed-in user's details by reading the Spring
 * Security principal of the current thread. When that principal is a SecurityUser, its fields are
 * copied onto the UserInfo object obtained from the DataBus singleton, and that object is
 * returned. In every other case the DataBus object is returned untouched.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.domain.UserContext;
import cn.selrevan.ams.support.security.bo.SecurityUser;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * AMS-Factory定义的UserManager的一个实现类,提供登录用户的相关信息
 * 
 */
public class SecurityUserManager implements UserContext.UserManager {

	@Override
	public UserContext.UserInfo getUserInfo() {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		if(null != securityContext && null != securityContext.getAuthentication()) {
			Object principal = securityContext.getAuthentication().getPrincipal();
			// A missing principal, or one of any other type (for example an anonymous user's
			// string), falls through to the unmodified DataBus value.
			if (null != principal && principal instanceof SecurityUser) {
				SecurityUser securityUser = (SecurityUser) securityContext.getAuthentication().getPrincipal();
				// The object obtained from DataBus is filled in place and returned itself, not
				// copied.
				UserContext.UserInfo userInfo = DataBus.getInstance().getUserInfo();
				userInfo.setUserId(securityUser.getId());
				userInfo.setUserName(securityUser.getUserName());
				// The user attribute is set to 0 for every SecurityUser, whatever the principal
				// holds.
				userInfo.setUserAttr(0);
				userInfo.setLoginName(securityUser.getLoginName());
				userInfo.setOrgNo(securityUser.getOrgnNo());
				userInfo.setOrgName(securityUser.getOrgnName());
				userInfo.setRoleCodes(securityUser.getRoleCodes());
				userInfo.setLoginAuthOrgNo(securityUser.getLoginAuthOrgNo());
				userInfo.setEmpNo(securityUser.getEmpNo());
				return userInfo;
			}
		}
		
		return DataBus.getInstance().getUserInfo();
	}

}
