/*
 * Organization maintenance operations, each exposed under its own trade code: query by example,
 * save with a check on the org number, delete only when the org has no child orgs, and build a
 * tree of an org and its descendants. Every method works through the injected CommOrgInfoDAO.
 * Failed checks throw from AmsAssert or ExceptionUtil before any write reaches the DAO, so a
 * rejected call changes nothing.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.enums.MonitorLevel;
import cn.selrevan.ams.support.annotation.enums.TradeType;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.TreeNodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 企业后台管理操作接口：机构维护
 */
@Lazy(false)
@Interaction(groupName = "ZZ.AMS.MANAGE")
public class BusinessSystemManager {

	@Autowired
	private CommOrgInfoDAO commOrgInfoDAO;

	/*************************机构维护 *********************/

	/**
	 * 机构信息查询，条件为非空字段(机构名称按like匹配，orgIdList限定机构范围)
	 */
	@Trader(tradeCode = "OG1001", tradeName = "机构信息查询", tradeGroup = "ZZ.AMS.WEB.Org", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<CommOrgInfo> orgInfoQuery(CommOrgInfo orgInfo) {
		return commOrgInfoDAO.selectBySelective(orgInfo);
	}

	/**
	 * 机构保存，id为空或0时新增，否则按主键更新；机构号不能与其他机构重复
	 */
	@Trader(tradeCode = "OG1002", tradeName = "机构保存", tradeGroup = "ZZ.AMS.WEB.Org")
	public void saveOrgInfo(CommOrgInfo orgInfo) {
		AmsAssert.notNull(orgInfo.getOrgNo(), "机构号不能为空");
		AmsAssert.notNull(orgInfo.getOrgName(), "机构名称不能为空");

		// The lookup runs before the write so a clash is caught before any insert or update.
		CommOrgInfo sameNoOrg = commOrgInfoDAO.selectByOrgNo(orgInfo.getOrgNo());
		// A row with the same number counts as a clash only when its id differs from the incoming
		// id, so re-saving an org under its own number passes. For a new org with a null id,
		// equals(null) is false, so any existing row with that number clashes.
		if (null != sameNoOrg && !sameNoOrg.getId().equals(orgInfo.getId())) {
			ExceptionUtil.throwAppException("机构号[" + orgInfo.getOrgNo() + "]已存在");
		}

		// Insert or update is chosen by the DAO from the id, after both checks above have passed.
		commOrgInfoDAO.saveOrUpdateByPrimaryKey(orgInfo);
	}

	/**
	 * 机构删除，存在下级机构时不允许删除
	 */
	@Trader(tradeCode = "OG1003", tradeName = "机构删除", tradeGroup = "ZZ.AMS.WEB.Org")
	public void deleteOrgInfo(String orgNo) {
		AmsAssert.notNull(orgNo, "机构号不能为空");
		CommOrgInfo orgInfo = commOrgInfoDAO.selectByOrgNo(orgNo);
		AmsAssert.notNull(orgInfo, "机构号[" + orgNo + "]不存在");

		// Children are found by this org's primary key, because parentId stores the parent's id,
		// not its number.
		if (AmsUtils.isNotNull(commOrgInfoDAO.selectByParentId(orgInfo.getId()))) {
			ExceptionUtil.throwAppException("机构[" + orgInfo.getOrgName() + "]存在下级机构，不允许删除");
		}
		// Deletes by the primary key of the row found above, not by the number passed in.
		commOrgInfoDAO.deleteByPrimaryKey(orgInfo.getId());
	}

	/**
	 * 机构树查询：本机构及全部下级机构，按上级机构编号组成树
	 */
	@Trader(tradeCode = "OG1004", tradeName = "机构树查询", tradeGroup = "ZZ.AMS.WEB.Org", tradeType = TradeType.TYPE_QUERY, monitorLevel = MonitorLevel.NO_MONITOR)
	public List<Tree> orgQuery(String orgNo) {
		AmsAssert.notNull(orgNo, "机构号不能为空");
		// The DAO returns a flat list; the parent links live only in each row's parentId.
		List<CommOrgInfo> orgInfos = commOrgInfoDAO.selectEntitySelfAndSubByOrgNo(orgNo);

		List<Tree> treeList = new ArrayList<>();
		for (CommOrgInfo orgInfo : orgInfos) {
			Tree tree = new Tree();
			// The boxed id is unboxed into Tree's int field, so a row with a null id would throw
			// NullPointerException here.
			tree.setId(orgInfo.getId());
			// A root org has a null or 0 parent id; both become pId 0.
			tree.setpId(null == orgInfo.getParentId() ? 0 : orgInfo.getParentId());
			tree.setText(orgInfo.getOrgName());
			treeList.add(tree);
		}
		// Each node carries only id, pId and text. Nesting into children is left to
		// TreeNodeUtil.getTierTrees.
		return TreeNodeUtil.getTierTrees(treeList);
	}
}
