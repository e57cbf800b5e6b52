/*
 * Manages role records and their links to resources. Adding and editing both check that the role
 * code is unique. Adding can copy another role's resource links through
 * BusinessSystemWebManager.roleResoSave. Editing refreshes path permissions for every linked URL
 * resource. updateMetadataSourceRoles rebuilds the role list held by the dynamic URL permission
 * source from every stored role.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.application.BusinessSystemWebManager;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.dao.AuthRRoleResoDAO;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.dao.ResourceInfoDAO;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.security.service.DynamicUrlRolePermissionMetadataSource;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.stereotype.Service;

/**
 * 角色管理
 *
 */
@Service
public class RoleInfoService  {

	@Autowired
	private CommRoleInfoDAO roleInfoDAO;
	
	@Autowired
	private AuthRRoleResoDAO authRRoleResoDAO;
	
	@Autowired
	private BusinessSystemWebManager businessManager;
	
	@Autowired
	private DataDicService dataDicService;
	
	@Autowired
	private AuthRUserRoleDAO authRUserRoleDAO;
	
	@Autowired
	private DynamicUrlRolePermissionMetadataSource permissionMetadataSource;

	@Autowired
	private ResourceInfoDAO resourceInfoDAO;

	@Autowired
	private AuthRRoleResoService authRRoleResoService;

	public static RoleInfoService getInstance() {
		return AppContext.getBean(RoleInfoService.class);
	}

	/**
	 * 查询角色
	 */
	public List<CommRoleInfo> queryRoleInfo(CommRoleInfo roleInfo) {
		return roleInfoDAO.selectBySelective(roleInfo);
	}

	/**
	 * 保存角色
	 */
	public void addRoleInfo(CommRoleInfo roleInfo) {
		AmsAssert.notNull(roleInfo.getRoleCode(), roleInfo.getRoleName(), roleInfo.getStatus(), "角色代码、角色名称、角色状态都不能为空");
		
		//校验重复编码
		CommRoleInfo orgRoleInfo = roleInfoDAO.selectByRoleCode(roleInfo.getRoleCode());
		// isNull passes only when no role has this code yet, so a duplicate code stops the add
		// before anything is inserted.
		AmsAssert.isNull(orgRoleInfo, "角色代码[" + roleInfo.getRoleCode() + "]已存在");
		
		roleInfoDAO.insert(roleInfo);
		
		//复制功能
		if(AmsUtils.isNotNull(roleInfo.getCopyRoleId())) {
			// The copied links are read after the insert and pointed at roleInfo.getId(), so the
			// copy relies on the insert having set the new role's id. Each link id is cleared so
			// the source role's rows are not reused, and an empty second list is passed along with
			// them.
			List<AuthRRoleReso> resoList = authRRoleResoDAO.selectByRoleId(roleInfo.getCopyRoleId());
			//重置id与新建角色id
			if(AmsUtils.isNotNull(resoList)) {
				for(AuthRRoleReso reso : resoList) {
					reso.setId(null);
					reso.setRoleId(roleInfo.getId());
				}
				
				businessManager.roleResoSave(resoList, new ArrayList<>());
			}
			
		}
	}

	/**
	 * 编辑角色
	 */
	public void modifyRoleInfo(CommRoleInfo roleInfo) {
		AmsAssert.notNull(roleInfo.getRoleCode(), roleInfo.getRoleName(), roleInfo.getStatus(), "角色代码、角色名称、角色状态都不能为空");
		
		//校验角色编码是否重复
		CommRoleInfo orgRoleInfo = roleInfoDAO.selectByPrimaryKey(roleInfo.getId());
		// The uniqueness check runs only when the code differs from the stored one, so saving a
		// role with its own unchanged code does not collide with itself.
		if(!roleInfo.getRoleCode().equals(orgRoleInfo.getRoleCode())) {
			orgRoleInfo = roleInfoDAO.selectByRoleCode(roleInfo.getRoleCode());
			AmsAssert.isNull(orgRoleInfo, "角色代码[" + roleInfo.getRoleCode() + "]已存在");
		}

		roleInfoDAO.updateByPrimaryKey(roleInfo);

		// 角色代码可能已变更, 刷新该角色已授权URL资源的访问角色
		for (AuthRRoleReso reso : authRRoleResoDAO.selectByRoleId(roleInfo.getId())) {
			ResourceInfo resourceInfo = resourceInfoDAO.selectByPrimaryKey(reso.getResId());
			// Resources that are missing, or of any type other than "URL", are skipped.
			if (null != resourceInfo && "URL".equals(resourceInfo.getResourceType())) {
				authRRoleResoService.updatePathPermission(resourceInfo);
			}
		}
	}

	/**
	 * 删除角色
	 */
	public void removeRoleInfo(CommRoleInfo roleInfo) {
		// Removal is refused while any user holds the role. Otherwise the role's resource links
		// are deleted through AO1002, which refreshes the URL permissions they covered, before
		// the role row.
		List<AuthRUserRole> userRoles = authRUserRoleDAO.selectByRoleId(roleInfo.getId());
		if(AmsUtils.isNotNull(userRoles)) {
			ExceptionUtil.throwAppException("存在["+userRoles.size()+"]个用户绑定该角色，不能删除");
		}
		
		businessManager.roleResoSave(new ArrayList<>(), authRRoleResoDAO.selectByRoleId(roleInfo.getId()));
		
		Integer succCount = roleInfoDAO.deleteByPrimaryKey(roleInfo.getId());
		if(0 == succCount) {
			ExceptionUtil.throwAppException("没有删除成功的数据，请确认结果");
		}
	}

	/**
	 * 刷新动态URL权限数据源中的角色
	 */
	public void updateMetadataSourceRoles() {
		List<ConfigAttribute> roles = new ArrayList<>();
		roleInfoDAO.selectAll().forEach(role -> {
			// Each role adds one attribute holding its upper-cased code, so "admin" becomes
			// "ADMIN". The collected list is passed in a single updateRoles call.
			roles.addAll(SecurityConfig.createList(role.getRoleCode().toUpperCase()));
		});
		permissionMetadataSource.updateRoles(roles);
	}
}
