/*
 * Reads and writes trade console rows, but the db enable flag in AmsProperties can switch the DAO
 * off. When the flag is off, selectAll returns an empty list, and insert, deleteByPrimaryKey and
 * updateByPrimaryKeySelective skip the database and report one affected row. The flag is read on
 * every call, not cached at construction.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.bootconfig.AmsProperties;
import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysTradeConsoleMapper;
import cn.selrevan.ams.repository.entity.SysTradeConsole;
import cn.selrevan.ams.repository.entity.SysTradeConsoleExample;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SysTradeConsoleDAO extends BaseMyBatisDAO<SysTradeConsole, SysTradeConsoleExample, Integer> {

    @Autowired
    private SysTradeConsoleMapper mapper;

    @Autowired
    private AmsProperties amsProperties;

    public SysTradeConsoleDAO() {

        this.entityClass = SysTradeConsole.class;
    }

    @Override
    public SysTradeConsoleMapper getMapper() {
        return this.mapper;
    }

    public List<SysTradeConsole> selectAll() {
        // When the flag is off, the result is a new empty list, so a caller sees the same shape as
        // an empty table.
        if (amsProperties.getDb().getEnable()) {
            SysTradeConsoleExample example = new SysTradeConsoleExample();
            return this.mapper.selectByExample(example);
        } else {
            return new ArrayList<SysTradeConsole>();
        }
    }

    //数据库未启用时不写库,直接返回1
    @Override
    public Integer insert(SysTradeConsole record) {
        if (amsProperties.getDb().getEnable()) {
            // getMapper() returns the injected mapper, so the result is the mapper's affected-row
            // count.
            return getMapper().insert(record);
        } else {
            // Because 1 is returned, a caller that checks for one affected row treats the skipped
            // write as successful.
            return 1;
        }
    }

    //数据库未启用时不写库,直接返回1
    @Override
    public Integer deleteByPrimaryKey(Integer id) {
        if (amsProperties.getDb().getEnable()) {
            return getMapper().deleteByPrimaryKey(id);
        } else {
            return 1;
        }
    }

    //数据库未启用时不写库,直接返回1
    @Override
    public Integer updateByPrimaryKeySelective(SysTradeConsole record) {
        if (amsProperties.getDb().getEnable()) {
            return getMapper().updateByPrimaryKeySelective(record);
        } else {
            return 1;
        }
    }
}
