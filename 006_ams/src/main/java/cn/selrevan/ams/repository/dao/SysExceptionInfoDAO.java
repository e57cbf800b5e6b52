/*
 * Repository for exception definition rows. Its one query lists them all by running
 * selectByExample with an example that has no criteria.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysExceptionInfoMapper;
import cn.selrevan.ams.repository.entity.SysExceptionInfo;
import cn.selrevan.ams.repository.entity.SysExceptionInfoExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 异常定义
 */
@Repository
public class SysExceptionInfoDAO extends BaseMyBatisDAO<SysExceptionInfo, SysExceptionInfoExample, Integer> {

    @Autowired
    private SysExceptionInfoMapper mapper;

    public SysExceptionInfoDAO() {
        this.entityClass = SysExceptionInfo.class;
    }

    @Override
    public SysExceptionInfoMapper getMapper() {
        return mapper;
    }

    /**
     * 全部异常定义
     */
    public List<SysExceptionInfo> getList() {
        // A fresh example adds no WHERE condition and no order clause, so rows come in whatever
        // order the database returns.
        return selectByExample(new SysExceptionInfoExample());
    }
}
