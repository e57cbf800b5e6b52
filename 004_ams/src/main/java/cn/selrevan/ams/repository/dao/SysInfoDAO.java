/*
 * Reads the single system information row, key 1, and can push it into the SysInfoUtils cache and
 * the static SysBaseDefine.SYS_ID.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysInfoMapper;
import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.repository.entity.SysInfoExample;
import cn.selrevan.ams.util.SysInfoUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 系统信息数据访问对象, 系统信息表只有一条记录(id=1)
 */
@Repository
public class SysInfoDAO extends BaseMyBatisDAO<SysInfo, SysInfoExample, Integer> {

    /**
     * 系统信息记录的主键
     */
    private static final Integer SYS_INFO_ID = 1;

    @Autowired
    private SysInfoMapper mapper;

    public SysInfoDAO() {
        this.entityClass = SysInfo.class;
    }

    @Override
    public SysInfoMapper getMapper() {
        return this.mapper;
    }

    /**
     * 查询系统信息, 无记录时返回null
     */
    public SysInfo selectSysInfo() {
        return selectByPrimaryKey(SYS_INFO_ID);
    }

    /**
     * 重新读取系统信息, 刷新系统信息缓存和系统编号
     */
    public void updateCacheSysInfo() {
        // This method needs the row to exist: if it is missing, selectSysInfo returns null, the
        // cache is set to null, and reading getSysId then throws NullPointerException.
        SysInfo sysInfo = selectSysInfo();
        SysInfoUtils.setSysInfo(sysInfo);
        SysBaseDefine.SYS_ID = sysInfo.getSysId();
    }
}
