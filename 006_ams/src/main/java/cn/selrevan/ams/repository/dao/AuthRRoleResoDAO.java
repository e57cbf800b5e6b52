/*
 * Reads and deletes role-to-resource link records through the shared MyBatis base DAO. Each
 * shortcut builds a criteria with one equality test on the resource id or the role id and passes
 * it to the inherited selectByExample or deleteByExample.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.AuthRRoleResoMapper;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRRoleResoExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AuthRRoleResoDAO extends BaseMyBatisDAO<AuthRRoleReso, AuthRRoleResoExample, Integer> {

    @Autowired
    private AuthRRoleResoMapper mapper;

    /**
     * Records the entity class for the inherited base DAO logic, as the other DAOs of this family
     * do.
     */
    public AuthRRoleResoDAO() {
        this.entityClass = AuthRRoleReso.class;
    }

    @Override
    public AuthRRoleResoMapper getMapper() {
        return mapper;
    }

    /**
     * The resource id is matched against the resId column.
     */
    public List<AuthRRoleReso> selectByResoId(Integer resoId) {
        AuthRRoleResoExample example = new AuthRRoleResoExample();
        example.createCriteria().andResIdEqualTo(resoId);
        return selectByExample(example);
    }

    public List<AuthRRoleReso> selectByRoleId(Integer roleId) {
        AuthRRoleResoExample example = new AuthRRoleResoExample();
        example.createCriteria().andRoleIdEqualTo(roleId);
        return selectByExample(example);
    }

    /**
     * Removes every link that belongs to the role and returns the value deleteByExample reports.
     */
    public Integer deleteByRoleId(Integer roleId) {
        AuthRRoleResoExample example = new AuthRRoleResoExample();
        example.createCriteria().andRoleIdEqualTo(roleId);
        return deleteByExample(example);
    }
}
