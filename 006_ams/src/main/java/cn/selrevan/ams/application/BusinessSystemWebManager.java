/*
 * Exposes web-side administration operations, each tagged with a trade code and group, that
 * forward to four injected services: user management, resource (menu) maintenance, role-resource
 * permissions and organisation-resource permissions. Most methods make a single call and return
 * whatever the service returns. The user delete, query and save trades also keep a separate
 * extension record in step, keyed by the user id, whenever AmsExtendConfig reports an extension
 * for CommUserInfo. The permission save trades take insert and delete lists together, so both
 * halves reach the service in one call, and the only state shared across calls is the injected
 * services.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.service.AuthROrgResoService;
import cn.selrevan.ams.service.AuthRRoleResoService;
import cn.selrevan.ams.service.ResourceManageService;
import cn.selrevan.ams.service.UserManageService;
import cn.selrevan.ams.store.extend.AmsExtendConfig;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;
import cn.selrevan.ams.support.annotation.enums.MonitorLevel;
import cn.selrevan.ams.support.annotation.enums.TradeType;
import cn.selrevan.ams.util.AmsBeanUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 企业后台管理操作WEB接口，供WEB端操作
 */
@Lazy(false)
@Interaction(groupName = "ZZ.AMS.WEB.MANAGE")
public class BusinessSystemWebManager {
	private final static Logger logger = LoggerFactory.getLogger(BusinessSystemManager.class);

	/**
	 * Injected by Spring, so these fields are set only on the container-managed instance, not on
	 * one created with new.
	 */
	@Autowired
	private ResourceManageService resourceManageService;
	@Autowired
	private UserManageService userManageService;
	@Autowired
	private AuthRRoleResoService authRRoleResoService;
	@Autowired
	private AuthROrgResoService authROrgResoService;

	/**
	 * Static access point that fetches the container's bean from AppContext, giving static callers
	 * an instance whose injected services are populated.
	 */
	@Uncheck
	public static BusinessSystemWebManager getInstance() {
		logger.debug("Instance BusinessManager");
		return AppContext.getBean(BusinessSystemWebManager.class);
	}
	
	/***************************** 用户 ************************/
	
	@Trader(tradeCode = "UA1003", tradeName = "用户密码重置", tradeGroup = "ZZ.AMS.WEB.User")
	public int resetPwd(String loginName, String newPassword) {
		// The int result comes straight from the service; its meaning is defined there.
		return userManageService.resetPwd(loginName, newPassword);
	}
	
	@Trader(tradeCode = "UA1004", tradeName = "解锁用户", tradeGroup = "ZZ.AMS.WEB.User")
	public void unlockUser(String loginName) {
		userManageService.unlockUser(loginName);
	}
	
	@Trader(tradeCode = "UG1001", tradeName = "用户注册", tradeGroup = "ZZ.AMS.WEB.User")
	public void registerUser(CommUserInfo userInfo) {
		userManageService.registerUser(userInfo);
	}
	
	@Trader(tradeCode = "UG1002", tradeName = "用户删除", tradeGroup = "ZZ.AMS.WEB.User")
	public void removeUserInfo(CommUserInfo userInfo) {
		// The base record is removed first; the extension delete then reads the id from the passed
		// object, so that object needs its id set for the matching extension row to be targeted.
		userManageService.removeUserInfo(userInfo);
		
		/* 扩展信息需要同步删除 */
		if(AmsExtendConfig.isExistExtend(CommUserInfo.class)) {
			AmsExtendConfig.getExtendConfig(CommUserInfo.class).getExtInfoHandle().delete(CommUserInfo.class,userInfo.getId());
		}
	}
	
	@Trader(tradeCode = "UG1003", tradeName = "用户信息查询", tradeGroup = "ZZ.AMS.WEB.User")
	public List<CommUserInfo> queryUser(CommUserInfo userInfo) {
		List<CommUserInfo> userInfos = userManageService.queryUser(userInfo);
		// allInfos is filled only on the extension branch; without an extension the service list
		// is returned untouched.
		List<CommUserInfo> allInfos = new ArrayList<CommUserInfo>();
		/*动态生成扩展的用户信息*/
		if(AmsExtendConfig.isExistExtend(CommUserInfo.class)) {
			for (CommUserInfo info : userInfos) {
				// Each user gets a fresh instance of the extension class; for three users, three
				// objects are built and merged one by one.
				Object allInfo = AmsExtendConfig.newExtend(CommUserInfo.class);
		    	Object extInfo = AmsExtendConfig.getExtendConfig(CommUserInfo.class).getExtInfoHandle().query(CommUserInfo.class,info.getId());
		    	// A user with no extension row still appears in the result, carrying only its base
		    	// properties.
		    	if(null != extInfo) {
		    		AmsBeanUtils.copyPropertiesForSpring(allInfo, extInfo);//复制扩展信息
		    	}
		    	// Base properties are copied onto the same new object after the extension values.
		    	AmsBeanUtils.copyPropertiesForSpring(allInfo, info);
		    	// The cast needs the extension class to be assignable to CommUserInfo, otherwise a
		    	// ClassCastException is thrown here.
		    	allInfos.add((CommUserInfo)allInfo);
			}
		}else {//不包含扩展信息
			return userInfos;
		}
		return allInfos;
	}
	
	@Trader(tradeCode = "UG1004", tradeName = "用户信息修改", tradeGroup = "ZZ.AMS.WEB.User")
	public void saveUserInfo(CommUserInfo userInfo) {
		userManageService.saveUserInfo(userInfo);
		/*扩展信息同步保存*/
		if(AmsExtendConfig.isExistExtend(CommUserInfo.class)) {
			// Insert or update is chosen from the id left on userInfo after the base save: a null
			// or 0 id picks insert, and any other id picks update. For example, a user with id 0
			// goes to insert, and id 42 goes to update.
			if(null == userInfo || null == userInfo.getId() || 0 == userInfo.getId()) {//新增
				AmsExtendConfig.getExtendConfig(CommUserInfo.class).getExtInfoHandle().insert(CommUserInfo.class,userInfo);
			}else {//更新
				AmsExtendConfig.getExtendConfig(CommUserInfo.class).getExtInfoHandle().update(CommUserInfo.class,userInfo);
			}
	    }
	}
	
	@Trader(tradeCode = "UG2001", tradeName = "踢出在线用户", tradeGroup = "ZZ.AMS.WEB.User")
	public void kickOutOnlineUser(String loginName) {
		userManageService.kickOutOnlineUser(loginName);
	}
	@Trader(tradeCode = "UG2002", tradeName = "清除用户会话", tradeGroup = "ZZ.AMS.WEB.User")
	public void clearUserSession(String loginName) {
		userManageService.clearUserSession(loginName);
	
	}
	
	@Trader(tradeCode = "UG2003", tradeName = "切换登录权限机构", tradeGroup = "ZZ.AMS.WEB.User")
	public void changeLoginAuthOrg(Integer destAuthOrgId, HttpServletRequest request) {
		userManageService.changeLoginAuthOrg(destAuthOrgId, request);
	}
	
	@Trader(tradeCode = "UG2004", tradeName = "查询用户权限机构", tradeGroup = "ZZ.AMS.WEB.User")
	public List<CommOrgInfo> queryAuthOrg(Integer userId) {
		return userManageService.queryAuthOrg(userId);
	}
	
	
	/*************************功能维护 *********************/
	
	@Trader(tradeCode = "RS1001", tradeName = "功能权限查询", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<ResourceInfo> queryMenu(String resourceType) {
		// The menu trades are tagged NO_MONITOR; filtering by resourceType is done entirely in
		// ResourceManageService.
		return resourceManageService.queryMenu(resourceType);
	}
	
	@Trader(tradeCode = "RS1002", tradeName = "用户菜单查询", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<ResourceInfo> queryResoMenuByUser(String resourceType) {
		return resourceManageService.queryResoMenuByUser(resourceType);
	}
	
	@Trader(tradeCode = "RS1003", tradeName = "菜单更新", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY)
	public void updateOrAddMenu(ResourceInfo resourceInfo) {
		resourceManageService.updateOrAddMenu(resourceInfo);
	}
	
	@Trader(tradeCode = "RS1004", tradeName = "菜单删除", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY)
	public void deleteMenu(ResourceInfo resourceInfo) {
		resourceManageService.deleteMenu(resourceInfo);
	}

	/*************************权限维护 *********************/
	
	/**
	 * 角色权限查询
	 * param: 角色id
	 * return List<Tree>
	 */
	@Trader(tradeCode = "AO1001", tradeName = "角色权限查询", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<Tree> roleResoQuery(int roleId) {
		// Returns the role's resources as Tree nodes built by the service, with no post-processing
		// here.
		return authRRoleResoService.roleResoQuery(roleId);
	}
	
	/**
	 * 角色权限保存
	 * param: insertNodes 要插入的节点列表 deleteNodes 要删除的节点列表
	 * return void
	 */
	@Trader(tradeCode = "AO1002", tradeName = "角色权限保存", tradeGroup = "ZZ.AMS.WEB.Auth")
	public void roleResoSave(List<AuthRRoleReso> insertNodes,List<AuthRRoleReso> deleteNodes){
		// Both lists go to the service in a single call, so additions and removals are handled
		// together by it rather than as two trades.
		authRRoleResoService.roleResoSave(insertNodes, deleteNodes);
	}
	
	/**
	 * 机构权限查询
	 * param: 机构id
	 * return List<Tree>
	 */
	@Trader(tradeCode = "AO2001", tradeName = "机构权限查询", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<Tree> orgResoQuery(int orgId) {
		return authROrgResoService.orgResoQuery(orgId);
	}
	
	/**
	 * 机构权限保存
	 * param: insertNodes 要插入的节点列表 deleteNodes 要删除的节点列表
	 * return void
	 */
	@Trader(tradeCode = "AO2002", tradeName = "机构权限保存", tradeGroup = "ZZ.AMS.WEB.Auth")
	public void orgResoSave(List<AuthROrgReso> insertNodes,List<AuthROrgReso> deleteNodes){
		authROrgResoService.orgResoSave(insertNodes, deleteNodes);
	}
	
	/**
	 * 用户角色查询
	 * param: 用户id
	 * return List<Tree>
	 */
	@Trader(tradeCode = "AO3001", tradeName = "用户角色查询", tradeGroup = "ZZ.AMS.WEB.Auth", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<Tree> userRoleQuery(int userId) {
		// User-role lookup and save are served by AuthRRoleResoService, not UserManageService.
		return authRRoleResoService.userRoleQuery(userId);
	}
	
	/**
	 * 用户角色保存
	 * param: insertNodes 要插入的节点列表 deleteNodes 要删除的节点列表
	 * return void
	 */
	@Trader(tradeCode = "AO3002", tradeName = "用户角色保存", tradeGroup = "ZZ.AMS.WEB.Auth")
	public void userRoleSave(List<AuthRUserRole> insertNodes,List<AuthRUserRole> deleteNodes){
		authRRoleResoService.userRoleSave(insertNodes, deleteNodes);
	}
}
