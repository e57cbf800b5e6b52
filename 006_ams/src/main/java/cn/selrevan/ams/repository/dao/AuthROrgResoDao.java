/*
 * Gives organization-resource records generic MyBatis access by extending the base DAO, naming the
 * entity class in the constructor and returning the injected mapper from getMapper.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.AuthROrgResoMapper;
import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthROrgResoExample;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 机构资源
 */
@Repository
public class AuthROrgResoDao extends BaseMyBatisDAO<AuthROrgReso, AuthROrgResoExample, Integer> {

    @Autowired
    private AuthROrgResoMapper mapper;

    public AuthROrgResoDao() {
        this.entityClass = AuthROrgReso.class;
    }

    @Override
    public AuthROrgResoMapper getMapper() {
        return mapper;
    }
}
