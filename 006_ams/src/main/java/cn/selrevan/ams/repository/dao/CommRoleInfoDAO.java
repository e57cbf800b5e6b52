/*
 * Repository for role rows. Role lookups use example criteria through the inherited BaseMyBatisDAO
 * methods, and one custom mapper query fetches a user's roles. A converter turns every role into a
 * flat tree node for display.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.CommRoleInfoMapper;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfoExample;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 角色信息
 */
@Repository
public class CommRoleInfoDAO extends BaseMyBatisDAO<CommRoleInfo, CommRoleInfoExample, Integer> {

    @Autowired
    private CommRoleInfoMapper mapper;

    public CommRoleInfoDAO() {
        this.entityClass = CommRoleInfo.class;
    }

    @Override
    public CommRoleInfoMapper getMapper() {
        return mapper;
    }

    /**
     * 全部角色, 按主键排序
     */
    public List<CommRoleInfo> selectAll() {
        CommRoleInfoExample example = new CommRoleInfoExample();
        // The clause is the column name id, so rows come back ascending by that column.
        example.setOrderByClause("id");
        return selectByExample(example);
    }

    /**
     * 按角色代码查询, 不存在时返回null
     */
    public CommRoleInfo selectByRoleCode(String roleCode) {
        CommRoleInfoExample example = new CommRoleInfoExample();
        example.createCriteria().andRoleCodeEqualTo(roleCode);
        return selectOneByExample(example);
    }

    /**
     * 用户拥有的角色
     */
    public List<CommRoleInfo> selectRolesByUserId(Integer userId) {
        // Goes straight to a custom mapper statement instead of an example, since the user link is
        // not a column of the role table.
        return mapper.selectRolesByUserId(userId);
    }

    /**
     * 全部角色转为平铺的树节点(均为根节点, 文本为角色名称)
     */
    public List<Tree> selectTree() {
        // Builds one node per role, in the id order of selectAll.
        List<Tree> trees = new ArrayList<>();
        for (CommRoleInfo roleInfo : selectAll()) {
            Tree tree = new Tree();
            tree.setId(roleInfo.getId());
            // Every role becomes a root with pId 0, so roles with ids 1 and 2 give two sibling
            // nodes and no nesting.
            tree.setpId(0);
            // Only id, pId and text are set; checked, state, attributes and children stay null.
            tree.setText(roleInfo.getRoleName());
            trees.add(tree);
        }
        return trees;
    }
}
