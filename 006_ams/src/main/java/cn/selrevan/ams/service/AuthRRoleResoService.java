/*
 * Maintains role-to-resource grants and user-to-role links. The two query methods set checked and
 * the row id under keyID on tree nodes before TreeNodeUtil nests the flat list. roleResoSave keeps
 * only leaf-resource inserts and applies inserts, then deletes. It then rebuilds the role list of
 * every touched URL resource through updatePathPermission, which passes it to
 * DynamicUrlRolePermissionMetadataSource. userRoleSave only inserts and deletes, with no such
 * refresh.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.AuthRRoleResoDAO;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.dao.ResourceInfoDAO;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRRoleResoExample;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.AuthRUserRoleExample;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.support.security.service.DynamicUrlRolePermissionMetadataSource;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.TreeNodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.stereotype.Service;

@Service
public class AuthRRoleResoService {

	@Autowired
	private AuthRRoleResoDAO authRRoleResoDAO;

	@Autowired
	private AuthRUserRoleDAO authRUserRoleDAO;

	@Autowired
	private CommRoleInfoDAO roleInfoDAO;

	@Autowired
	private ResourceManageService resourceManageService;
	@Autowired
	private ResourceInfoDAO resourceInfoDAO;
	/**
	 * Receives the rebuilt role attributes for an access path whenever grants on a URL resource
	 * change.
	 */
	@Autowired
	private DynamicUrlRolePermissionMetadataSource permissionMetadataSource;

	public static AuthRRoleResoService getInstance() {
		return AppContext.getBean(AuthRRoleResoService.class);
	}

	public List<Tree> roleResoQuery(int roleId) {

		//查询所有的资源
		List<Tree> treeList = resourceManageService.selectAllMenu();

		//当前角色的权限
		List<AuthRRoleReso> authRRoleResos = new ArrayList<AuthRRoleReso>();
		AuthRRoleResoExample example = new AuthRRoleResoExample();
		AuthRRoleResoExample.Criteria criteria = example.createCriteria();
		// Role id 0 runs no query, so the whole resource tree comes back with nothing checked.
		if (roleId != 0) {
			criteria.andRoleIdEqualTo(roleId);
			authRRoleResos = authRRoleResoDAO.selectByExample(example);
			for (AuthRRoleReso rr : authRRoleResos) {
				int resId = rr.getResId();
				for (Tree tree : treeList) {
					// Grants with no matching node mark nothing.
					int treeId = tree.getId();
					if (treeId == resId) {
						tree.setChecked("true");
						Map<String, Object> attributes = new HashMap<>();
						attributes.put("keyID", rr.getId());
						tree.setAttributes(attributes);
					}
				}
			}
		}

		return TreeNodeUtil.getTierTrees(treeList);
	}

	public List<Tree> userRoleQuery(int userId) {
		// The tree here lists roles from CommRoleInfoDAO rather than the menu, so the checked
		// nodes are the roles the user holds.
		List<Tree> treeList = roleInfoDAO.selectTree();
		List<AuthRUserRole> authRUserRoles;
		AuthRUserRoleExample example = new AuthRUserRoleExample();
		AuthRUserRoleExample.Criteria criteria = example.createCriteria();
		if (userId != 0) {
			criteria.andUserIdEqualTo(userId);
			authRUserRoles = authRUserRoleDAO.selectByExample(example);
		}else {//不能为null
			authRUserRoles = new ArrayList<>();
		}
		for (AuthRUserRole rr : authRUserRoles) {
			// Rows lacking a role or user id are skipped, since unboxing a null roleId into the
			// int below would throw.
			if (null != rr.getRoleId() && null != rr.getUserId()) {
				int roleID = rr.getRoleId();
				for (Tree tree : treeList) {
					if (tree.getId() == roleID) {
						tree.setChecked("true");
						Map<String, Object> attributes = new HashMap<>();
						attributes.put("keyID", rr.getId());
						tree.setAttributes(attributes);
					}
				}
			}
		}
		return TreeNodeUtil.getTierTrees(treeList);
	}


	public void roleResoSave(List<AuthRRoleReso> insertNodes, List<AuthRRoleReso> deleteNodes) {

		// -----> 只保存叶子节点资源
		if (AmsUtils.isNotNull(insertNodes)) {
			List<Integer> leafIdList = resourceInfoDAO.leafResourceInfoIdList();
			insertNodes = insertNodes.stream().filter((node) -> leafIdList.contains(node.getResId())).collect(Collectors.toList());
		}

		// 用来保存权限发生变更的资源ID
		Set<Integer> urlResourceIds = new HashSet<>();

		for (AuthRRoleReso rr : insertNodes) {
			AmsAssert.notNull("[roleId]和[resId]不能为空", rr.getRoleId(),rr.getResId()  );
			// An empty auth code is replaced with SysBaseDefine.RULE_AUTH_CODE_DEFAULT before the
			// insert.
			if(AmsStringUtils.isEmpty(rr.getAuthCode()) ) {
				rr.setAuthCode(SysBaseDefine.RULE_AUTH_CODE_DEFAULT);
			}
			authRRoleResoDAO.insert(rr);

			// A set, so a resource touched by several rows is refreshed once: inserting for
			// resource 8 and deleting rows for 8 and 9 gives {8, 9} and two refreshes. Non-leaf
			// inserts removed above never reach it.
			urlResourceIds.add(rr.getResId());
		}

		for (AuthRRoleReso rr : deleteNodes) {
			authRRoleResoDAO.deleteByPrimaryKey(rr.getId());

			// For deletes the resource id is read from the passed node, not from the stored row,
			// so callers must fill it in for the refresh to happen.
			urlResourceIds.add(rr.getResId());
		}

		//权限发生变更之后根据资源ID更新URL资源权限
		for (Integer urlResourceId : urlResourceIds) {
			ResourceInfo resourceInfo = resourceInfoDAO.selectByPrimaryKey(urlResourceId);
			if (null != resourceInfo && "URL".equals(resourceInfo.getResourceType())) {
				updatePathPermission(resourceInfo);
			}
		}
	}

	/**
	 * Unlike roleResoSave, there is no leaf filter and no permission refresh; an incomplete row
	 * throws before it is inserted.
	 */
	public void userRoleSave(List<AuthRUserRole> insertNodes, List<AuthRUserRole> deleteNodes) {

		for (AuthRUserRole rr : insertNodes) {
			AmsAssert.notNull("[roleId]和[userId]不能为空",  rr.getRoleId(), rr.getUserId() );
			authRUserRoleDAO.insert(rr);
		}

		for (AuthRUserRole rr : deleteNodes) {
			authRUserRoleDAO.deleteByPrimaryKey(rr.getId());
		}

	}

	/**
	 * Each grant on the resource becomes ROLE_ plus the upper-cased role code, so code admin gives
	 * ROLE_ADMIN. Two grants for one role give two entries, and role status is not checked. With
	 * no grants, an empty list is passed for the access path.
	 */
	public void updatePathPermission(ResourceInfo resourceInfo) {
		List<AuthRRoleReso> authRRoleResoList = authRRoleResoDAO.selectByResoId(resourceInfo.getId());
		List<ConfigAttribute> attributeList = new ArrayList<>();
		authRRoleResoList.forEach(authRRoleReso -> {
			CommRoleInfo roleInfo = roleInfoDAO.selectByPrimaryKey(authRRoleReso.getRoleId());
			attributeList.add(new SecurityConfig("ROLE_" + roleInfo.getRoleCode().toUpperCase()));
		});
		permissionMetadataSource.updatePathPermission(resourceInfo.getAccessPath(), attributeList);
	}
}
