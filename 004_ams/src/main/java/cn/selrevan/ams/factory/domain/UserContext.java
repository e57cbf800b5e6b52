/*
 * Gives process-wide access to the current user's details without the caller knowing where they
 * are kept. Each getter and setter on the singleton calls getUserInfo afresh, and getUserInfo asks
 * the pluggable UserManager for a UserInfo. By default that manager reads from DataBus, and
 * setUserManager swaps in another source such as a web session. UserInfo itself only carries the
 * fields.
 */
package cn.selrevan.ams.factory.domain;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.portal.SysBaseDefine;

import java.io.Serializable;
import java.util.List;

/**
 * 用户级别的上下文信息
 */
public class UserContext {

	/**
	 * 将用户信息session的操作委托给本接口实现
	 * 如：
	 * <pre>
	 * UserContext.getInstance().setUserManager(() -> {
	 * 		return (UserInfo) session.getAttribute("loginUser");
	 * 	});
	 * </pre>
	 */
	public interface UserManager {
        /**
         * Every delegated getter and setter calls this. A null result makes those delegates throw
         * NullPointerException.
         */
        UserInfo getUserInfo();
	}
	
	private UserContext() {}

	private static UserContext singleton = null;
	public static synchronized UserContext getInstance() {
		if(singleton == null) {
			singleton = new UserContext();
		}
		return singleton;
	}

	/**
	 * Each accessor reads one field of whatever UserInfo the manager returns at the moment of the
	 * call.
	 */
	public int getUserId() {return this.getUserInfo().getUserId();}

	public int getUserAttr() {return this.getUserInfo().getUserAttr();}

	public String getLoginName() {return this.getUserInfo().getLoginName();}

	public String getUserName() {return this.getUserInfo().getUserName();}

	public List<String> getRoleCodes() {return this.getUserInfo().getRoleCodes();}

	public String getOrgNo() {return this.getUserInfo().getOrgNo();}

	public String getOrgName() {return this.getUserInfo().getOrgName();}

	public String getEmpNo() {return this.getUserInfo().getEmpNo();}

	public String getLoginAuthOrgNo() {return this.getUserInfo().getLoginAuthOrgNo();}


	/**
	 * Setters change the object the manager returns. The change lasts only if the manager hands
	 * back the same instance on later calls, not a fresh copy each time.
	 */
	public void setUserId(int userId) {this.getUserInfo().setUserId(userId);}

	public void setUserAttr(int userAttr) {this.getUserInfo().setUserAttr(userAttr);}

	public void setUserName(String userName) {this.getUserInfo().setUserName(userName);}

	public void setLoginName(String loginName) {this.getUserInfo().setLoginName(loginName);}

	public void setOrgNo(String orgNo) {this.getUserInfo().setOrgNo(orgNo);}

	public void setOrgName(String orgName) {this.getUserInfo().setOrgName(orgName);}
	public void setEmpNo(String empNo) {this.getUserInfo().setEmpNo(empNo);}

	public void setLoginAuthOrgNo(String loginAuthOrgNo) {this.getUserInfo().setLoginAuthOrgNo(loginAuthOrgNo);}

	public void setRoleCodes(List<String> roleCodes) {this.getUserInfo().setRoleCodes(roleCodes);}

	/**
	 * 获取当前用户上下文信息
	 * @return 返回用户级上下文信息
	 */
	public UserInfo getUserInfo() {
		// If setUserManager was given null, this line throws NullPointerException.
		return this.userManager.getUserInfo();
	}
	/**
	 * Instance field initializers run before the constructor body, so the DataBus source is
	 * already in place when getInstance first returns.
	 */
	private UserManager userManager = () -> {
		return DataBus.getInstance().getUserInfo();
	};
	public UserManager getUserManager() {
		return userManager;
	}
	/**
	 * Replaces the source for every caller, because the context is a singleton.
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}


	/**
	 * 用户基础信息内部类
	 */
	public static class UserInfo implements Serializable{

		private int userId;
		/**
		 * A new UserInfo counts as a virtual user (1) until it is set to USER_ATTR_REAL (0).
		 */
		private int userAttr = SysBaseDefine.USER_ATTR_VIRT;
		private String loginName;
		private String userName;
		/**
		 * The list is stored and returned by reference, so later edits to the list passed in show
		 * through getRoleCodes.
		 */
		private List<String> roleCodes;
		private String orgNo;
		private String orgName;
		private String empNo;
		private String loginAuthOrgNo;

		public int getUserId() {
			return userId;
		}
		public void setUserId(int userId) {
			this.userId = userId;
		}
		public int getUserAttr() {
			return userAttr;
		}
		public void setUserAttr(int userAttr) {
			this.userAttr = userAttr;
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
		public List<String> getRoleCodes() {
			return roleCodes;
		}
		public void setRoleCodes(List<String> roleCodes) {
			this.roleCodes = roleCodes;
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
		 * 登录授权机构
		 */
		public String getLoginAuthOrgNo() {
			return loginAuthOrgNo;
		}
		public void setLoginAuthOrgNo(String loginAuthOrgNo) {
			this.loginAuthOrgNo = loginAuthOrgNo;
		}
		public String getEmpNo() {
			return empNo;
		}
		public void setEmpNo(String empNo) {
			this.empNo = empNo;
		}

	}

}
