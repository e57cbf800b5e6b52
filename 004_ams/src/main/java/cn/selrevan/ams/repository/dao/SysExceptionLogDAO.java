/*
 * Gives exception log records the generic operations of BaseMyBatisDAO by supplying the injected
 * mapper and setting the entity class in the constructor.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysExceptionLogMapper;
import cn.selrevan.ams.repository.entity.ExceptionLog;
import cn.selrevan.ams.repository.entity.ExceptionLogExample;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 异常日志数据访问对象
 */
@Repository
public class SysExceptionLogDAO extends BaseMyBatisDAO<ExceptionLog, ExceptionLogExample, Integer> {

    @Autowired
    private SysExceptionLogMapper mapper;

    public SysExceptionLogDAO() {
        this.entityClass = ExceptionLog.class;
    }

    @Override
    public SysExceptionLogMapper getMapper() {
        return this.mapper;
    }
}
