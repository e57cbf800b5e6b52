/*
 * Reads resource (menu) records and turns them into flat tree nodes, decides which menus the
 * current user may see, and keeps parent and child grade and type consistent on save. The user's
 * tree runs selectMenu, then queryResoMenuByUser, which picks one of two DAO queries by the
 * org-resource parameter and the login org from the user context. The full tree runs
 * selectAllMenu, then queryMenu(null). Saving rewrites the direct children before the resource
 * itself is stored, and deletion is refused while children exist.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.dao.ResourceInfoDAO;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.repository.entity.ResourceInfoExample;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 资源相关
 *
 */
@Service
public class ResourceManageService {
	
	@Autowired
	private ResourceInfoDAO resourceInfoDAO;
	
	@Autowired
	private CommOrgInfoDAO commOrgInfoDAO;
	
	@Autowired
	private ParamManageService paramManageService;

	
	@Autowired
	public static ResourceManageService getInstance() {
		return AppContext.getBean(ResourceManageService.class);
	}
	
	/**
	 * 查询目录
	 */
	public List<ResourceInfo> queryMenu(String resourceType) {
		List<ResourceInfo> funList = null;
		// A null or empty type returns every resource; any other value filters by that type.
		if(null != resourceType && !resourceType.isEmpty()) {
			funList = resourceInfoDAO.findByResourceType(resourceType);
		} else {
			funList = resourceInfoDAO.selectAll();
		}
		
		return funList;
	}

	/**
	 * 查询当前用户的目录（树图）
	 */
	public List<cn.selrevan.ams.pojo.dto.Tree> selectMenu(String resourceType) {
		List<ResourceInfo> list = this.queryResoMenuByUser(resourceType);
		return convertToTree(list);
	}
	
	
	/**
	 * 查询目录（树图）
	 * 
	 * 查可分配的目录树组
	 */
	public List<cn.selrevan.ams.pojo.dto.Tree> selectAllMenu() {
		List<ResourceInfo> list = this.queryMenu(null);
		return convertToTree(list);
	}

	/**
	 * Produces one node per resource, in input order, carrying only the id, parent id and name.
	 * The list stays flat, with parentage expressed only through pId.
	 */
	public List<cn.selrevan.ams.pojo.dto.Tree> convertToTree(List<ResourceInfo> resourceInfos) {
		List<cn.selrevan.ams.pojo.dto.Tree> newTrees = new ArrayList<>();
		for(ResourceInfo resourceInfo : resourceInfos) {
			Tree tree = new Tree();
			tree.setId(resourceInfo.getId());
			tree.setpId(resourceInfo.getParentId());
			tree.setText(resourceInfo.getResourceName());
			newTrees.add(tree);
		}
		return newTrees;
	}
	
	/**
	 * 取开放给分配机构的登录自机构 
	 */
	public List<ResourceInfo> queryResoMenuByUser(){
		return this.queryResoMenuByUser(null);
	}
	
	/**
	 * 取开放给分配机构的登录自机构 
	 */
	public List<ResourceInfo> queryResoMenuByUser(String resourceType){
		// Org-based filtering is turned off only by a present value that does not parse as true,
		// meaning anything other than "true" in any case. A missing parameter keeps it on; "false"
		// or "no" selects the query without org resources.
		String orgResoFlag = paramManageService.getValueByName("ams.web.org-reso-enable");
		Integer userId = DataBus.getUserId();
		List<ResourceInfo> funList = null;
		
		//不启用机构资源分配时
		if(!AmsUtils.isNull(orgResoFlag) && !Boolean.parseBoolean(orgResoFlag)) {
			funList = resourceInfoDAO.findResourceInfoWithoutOrgReso(resourceType,userId);
		} else {
			// The org row is looked up by the login org number from the user context, and its id
			// narrows the resource query together with the user id.
			CommOrgInfo commOrgInfo =commOrgInfoDAO.selectByOrgNo(AmsContextHolder.getUserContext().getLoginAuthOrgNo());
			funList = resourceInfoDAO.findResourceInfoByUser(resourceType,commOrgInfo.getId(), userId);
		}
		
		return funList;
	}
	
	
	/**
	 * 添加目录
	 */
	public void updateOrAddMenu(ResourceInfo resourceInfo){
		// A non-root menu is one grade below its parent, and it inherits the parent's resource
		// type.
		if (resourceInfo.getParentId() != 0){//判断父id是否为0，不等于是子目录
			//取出父目录，再获取父目录资源类型
			ResourceInfo parent = resourceInfoDAO.selectByPrimaryKey(resourceInfo.getParentId());
			resourceInfo.setResourceType(parent.getResourceType());
			// For example, a parent of grade 2 makes this menu grade 3 and its direct children
			// grade 4.
			resourceInfo.setResourceGrade(parent.getResourceGrade() + 1);
			
			//添加目录时这个id是空的，只有编辑时需要更新子目录
			if(AmsUtils.isNotNull(resourceInfo.getId())) {
				//更新所有下一级子目录
				ResourceInfoExample example = new ResourceInfoExample();
				// Only rows whose parent is this menu are rewritten. Each gets this menu's grade
				// plus one and its type, and is saved before this menu itself.
				example.createCriteria().andParentIdEqualTo(resourceInfo.getId());
				List<ResourceInfo> childMenus = resourceInfoDAO.selectByExample(example);
				//可能存放多个，即不只是一个子目录,在遍历出来一一修改替换
				if (childMenus.size()>0){
					for (ResourceInfo childMenu:childMenus){
						//重新设置资源等级
						childMenu.setResourceGrade(resourceInfo.getResourceGrade()+1);
						childMenu.setResourceType(resourceInfo.getResourceType());
						resourceInfoDAO.updateByPrimaryKeySelective(childMenu);
					}
				}
			}
		}  else {
			// A root menu is always grade 1 and keeps the type it was submitted with, which its
			// direct children then take on at grade 2.
			resourceInfo.setResourceGrade(1);
			
			if(AmsUtils.isNotNull(resourceInfo.getId())) {
				ResourceInfoExample example = new ResourceInfoExample();
				example.createCriteria().andParentIdEqualTo(resourceInfo.getId());
				List<ResourceInfo> childMenus = resourceInfoDAO.selectByExample(example);
				//可能存放多个，即不只是一个子目录,在遍历出来一一修改替换
				if (childMenus.size()>0){
					for (ResourceInfo childMenu:childMenus){
						//重新设置资源等级
						childMenu.setResourceGrade(resourceInfo.getResourceGrade()+1);
						childMenu.setResourceType(resourceInfo.getResourceType());
						resourceInfoDAO.updateByPrimaryKeySelective(childMenu);
					}
				}
			}
		}
		
		//保存目录修改
		resourceInfoDAO.saveOrUpdateByPrimaryKey(resourceInfo);
	}	
	
	/**
	 * 删除目录，存在子目录时不允许删除
	 */
	public void deleteMenu(ResourceInfo resourceInfo) {
		ResourceInfoExample example = new ResourceInfoExample();
		example.createCriteria().andParentIdEqualTo(resourceInfo.getId());
		List<ResourceInfo> childMenus = resourceInfoDAO.selectByExample(example);
		// Only direct children are checked; when there are none, the row is deleted by its id.
		if (childMenus.size() > 0) {
			ExceptionUtil.throwAppException("该菜单存在子菜单不允许删除！");
		}else {
			resourceInfoDAO.deleteByPrimaryKey(resourceInfo.getId());
		}
	}
	
}
