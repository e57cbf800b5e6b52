/*
 * Reads and writes organization records and walks the organization tree downward and upward.
 * Downward lookups check the database id in the AmsContextHolder system context. On Oracle one
 * mapper query returns the node together with its subordinates. On other databases the
 * subordinates are fetched first and the node itself is appended. Lookups by organization code
 * first resolve the code to a record through selectByOrgNo, then reuse the id-based tree methods.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.CommOrgInfoMapper;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommOrgInfoExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class CommOrgInfoDAO extends BaseMyBatisDAO<CommOrgInfo, CommOrgInfoExample, Integer> {

    @Autowired
    private CommOrgInfoMapper mapper;

    public CommOrgInfoDAO() {
        this.entityClass = CommOrgInfo.class;
    }

    @Override
    public CommOrgInfoMapper getMapper() {
        return mapper;
    }

    /**
     * An example with no criteria matches every organization row.
     */
    public List<CommOrgInfo> selectAll() {
        return mapper.selectByExample(new CommOrgInfoExample());
    }

    public CommOrgInfo selectByOrgNo(String orgNo) {
        CommOrgInfoExample example = new CommOrgInfoExample();
        example.createCriteria().andOrgNoEqualTo(orgNo);
        return selectOneByExample(example);
    }

    public List<CommOrgInfo> selectByParentId(Integer parentId) {
        CommOrgInfoExample example = new CommOrgInfoExample();
        example.createCriteria().andParentIdEqualTo(parentId);
        return selectByExample(example);
    }

    /**
     * An id of null or 0 marks a new record, so id 0 goes to insert and id 7 goes to
     * updateByPrimaryKey.
     */
    @Override
    public int saveOrUpdateByPrimaryKey(CommOrgInfo orgInfo) {
        if (null != orgInfo.getId() && 0 != orgInfo.getId()) {
            return getMapper().updateByPrimaryKey(orgInfo);
        } else {
            return getMapper().insert(orgInfo);
        }
    }

    /**
     * @Desc 根据组织机构id获取本级及下级id信息
     */
    public List<Integer> selectSelfAndSubById(Integer id) {
        if (SysBaseDefine.DatabaseId.ORACLE.getCode().equals(AmsContextHolder.getSysContext().getDatabaseId())) {
            return mapper.selectSelfAndSubById(id);
        } else {
            // 非Oracle：先查下级，再追加本级
            List<Integer> mysqlRt = mapper.selectSubById(id);
            // The starting id is placed last, after all subordinate ids the mapper returned.
            mysqlRt.add(id);
            return mysqlRt;
        }
    }

    /**
     * @Desc 根据组织机构id获取本级及下级完整实体信息
     */
    public List<CommOrgInfo> selectEntitySelfAndSubById(Integer id) {
        if (SysBaseDefine.DatabaseId.ORACLE.getCode().equals(AmsContextHolder.getSysContext().getDatabaseId())) {
            return mapper.selectEntitySelfAndSubById(id);
        } else {
            // 非Oracle：先查下级，再追加本级
            List<CommOrgInfo> mysqlRt = mapper.selectEntitySubById(id);
            // The starting organization is loaded by primary key and appended after its
            // subordinates.
            mysqlRt.add(selectByPrimaryKey(id));
            return mysqlRt;
        }
    }

    /**
     * @Desc 根据组织机构代码获取本级及下级完整实体信息
     */
    public List<CommOrgInfo> selectEntitySelfAndSubByOrgNo(String orgNo) {
        // Expects orgNo to match an organization, whose id then drives the downward tree query.
        CommOrgInfo orgInfo = selectByOrgNo(orgNo);
        return selectEntitySelfAndSubById(orgInfo.getId());
    }

    /**
     * @Desc 根据组织id获取本级及上级机构id列表
     */
    public List<Integer> selectSelfAndParentById(Integer id) {
        // Upward lookups use one mapper query on every database, without the database check the
        // downward lookups make.
        return mapper.selectSelfAndParentById(id);
    }

    /**
     * @Desc 根据组织id获取本级及上级实体信息
     */
    public List<CommOrgInfo> selectEntitySelfAndParentById(Integer id) {
        return mapper.selectEntitySelfAndParentById(id);
    }

    /**
     * @Desc 选择本机构及上级组织机构信息
     */
    public List<CommOrgInfo> selectEntitySelfAndParentByOrgNo(String orgNo) {
        // Same resolution as the downward code lookup: the code is turned into an id before the
        // upward query.
        CommOrgInfo orgInfo = selectByOrgNo(orgNo);
        return selectEntitySelfAndParentById(orgInfo.getId());
    }
}
