/*
 * Manages links between organizations and resources. getResobyOrg loads an org's links.
 * orgResoQuery takes the full menu from ResourceManageService, checks the nodes the org is linked
 * to, and nests the result with TreeNodeUtil. orgResoSave inserts new links for leaf resources
 * only, then deletes removed links by row id. getInstance fetches the bean from AppContext for
 * code that is not injected.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.dao.AuthROrgResoDao;
import cn.selrevan.ams.repository.dao.ResourceInfoDAO;
import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthROrgResoExample;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.TreeNodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthROrgResoService {

	@Autowired
	private AuthROrgResoDao authROrgResoDao;
	@Autowired
	private ResourceManageService resourceManageService;
	@Autowired
	private ResourceInfoDAO resourceInfoDAO;

	public static AuthROrgResoService getInstance() {
		return AppContext.getBean(AuthROrgResoService.class);
	}

	public List<AuthROrgReso> getResobyOrg(int orgId) {
		
		List<AuthROrgReso> orgResos = new ArrayList<AuthROrgReso>();
		AuthROrgResoExample example = new AuthROrgResoExample();
		AuthROrgResoExample.Criteria criteria = example.createCriteria();
		// An org id of 0 skips the query and yields an empty list, so the example without a
		// criterion never runs.
		if (orgId != 0) {
			criteria = criteria.andOrgIdEqualTo(orgId);
			orgResos = authROrgResoDao.selectByExample(example);
		}
		return orgResos;
	}

	public List<Tree> orgResoQuery(int orgId) {

		List<Tree> treeList = resourceManageService.selectAllMenu();
		List<AuthROrgReso> authROrgResos = getResobyOrg(orgId);
		for (AuthROrgReso rr : authROrgResos) {
			int resID = rr.getResId();
			for (Tree tree : treeList) {
				int treeid = tree.getId();
				if (treeid == resID) {
					tree.setChecked("true");
					Map<String, Object> attributes = new HashMap<>();
					// keyID holds the link row's primary key, the same id orgResoSave deletes by;
					// each match replaces the node's attributes with a new map.
					attributes.put("keyID", rr.getId());
					tree.setAttributes(attributes);
				}
			}
		}

		return TreeNodeUtil.getTierTrees(treeList);
	}

	public void orgResoSave(List<AuthROrgReso> insertNodes, List<AuthROrgReso> deleteNodes) {
		// -----> 只保存叶子节点资源
		if (AmsUtils.isNotNull(insertNodes)) {
			List<Integer> leafIdList = resourceInfoDAO.leafResourceInfoIdList();
			// Example: with leaf ids [3, 5] and inserts for resources 3 and 4, only the row for 3
			// is kept.
			insertNodes = insertNodes.stream().filter((node) -> leafIdList.contains(node.getResId())).collect(Collectors.toList());
		}

		for (AuthROrgReso rr : insertNodes) {
			// An incomplete row throws here, so later inserts and all deletes do not run.
			AmsAssert.notNull("orgId和resId不完整",  rr.getOrgId(), rr.getResId() );
			authROrgResoDao.insert(rr);
		}

		for (AuthROrgReso rr : deleteNodes) {
			authROrgResoDao.deleteByPrimaryKey(rr.getId());
		}

	}

}
