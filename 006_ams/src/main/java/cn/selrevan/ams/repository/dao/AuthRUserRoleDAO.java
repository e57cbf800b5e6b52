/*
 * Repository for user-role link rows, built on BaseMyBatisDAO. Each query fills an
 * AuthRUserRoleExample criterion and runs the inherited selectByExample through the injected
 * mapper.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.AuthRUserRoleMapper;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.AuthRUserRoleExample;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 用户角色关系
 */
@Repository
public class AuthRUserRoleDAO extends BaseMyBatisDAO<AuthRUserRole, AuthRUserRoleExample, Integer> {

    @Autowired
    private AuthRUserRoleMapper mapper;

    /**
     * Stores the row type in the inherited entityClass field.
     */
    public AuthRUserRoleDAO() {
        this.entityClass = AuthRUserRole.class;
    }

    @Override
    public AuthRUserRoleMapper getMapper() {
        return mapper;
    }

    /**
     * 挂在该角色下的全部用户关系
     */
    public List<AuthRUserRole> selectByRoleId(Integer roleId) {
        AuthRUserRoleExample example = new AuthRUserRoleExample();
        // A single equality criterion on role_id, so every user linked to the role is returned.
        example.createCriteria().andRoleIdEqualTo(roleId);
        return selectByExample(example);
    }

    /**
     * 用户拥有的角色ID
     */
    public List<Integer> findByRoleIdByUserId(Integer userId) {
        AuthRUserRoleExample example = new AuthRUserRoleExample();
        example.createCriteria().andUserIdEqualTo(userId);
        // Maps each link row to its role id. Nothing removes duplicates, so a user linked twice to
        // role 3 gets [3, 3].
        return selectByExample(example).stream().map(AuthRUserRole::getRoleId).collect(Collectors.toList());
    }
}
