/*
 * Repository for user rows. Single-row lookups by login name or employee number use example
 * criteria. Custom mapper calls handle the credential lookup, the password update and clearing a
 * user's authorised org.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.CommUserInfoMapper;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.repository.entity.CommUserInfoExample;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 用户信息
 */
@Repository
public class CommUserInfoDAO extends BaseMyBatisDAO<CommUserInfo, CommUserInfoExample, Integer> {

    @Autowired
    private CommUserInfoMapper mapper;

    public CommUserInfoDAO() {
        this.entityClass = CommUserInfo.class;
    }

    @Override
    public CommUserInfoMapper getMapper() {
        return mapper;
    }

    /**
     * 按登录名查询用户(不含密码), 不存在时返回null
     */
    public CommUserInfo findByLoginName(String loginName) {
        CommUserInfoExample example = new CommUserInfoExample();
        example.createCriteria().andLoginNameEqualTo(loginName);
        // Login name is matched exactly with an equality criterion.
        return selectOneByExample(example);
    }

    /**
     * 按员工号查询用户(不含密码), 不存在时返回null
     */
    public CommUserInfo findByEmpNo(String empNo) {
        CommUserInfoExample example = new CommUserInfoExample();
        example.createCriteria().andEmpNoEqualTo(empNo);
        return selectOneByExample(example);
    }

    /**
     * 按登录名查询用户登录信息(含密码), 不存在时返回null
     */
    public CommUserInfo findSecurityUserByLoginName(String loginName) {
        // The credential query is a separate mapper statement, kept apart from the example lookups
        // that callers use for ordinary reads.
        return mapper.findSecurityUserByLoginName(loginName);
    }

    /**
     * 按主键更新密码, 返回更新的行数
     */
    public int updatePassword(CommUserInfo userInfo) {
        // The row count lets the caller detect a missing user: 0 means no row matched the key.
        return mapper.updatePassword(userInfo);
    }

    /**
     * 清空用户的授权机构, 返回更新的行数
     */
    public int cleanAuthOrgIdById(Integer id) {
        // Same row-count rule: 0 means no user has that id.
        return mapper.cleanAuthOrgIdById(id);
    }
}
