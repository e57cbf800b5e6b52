/*
 * Looks up trade log records through the shared base operations, and adds a query that picks one
 * log either by request serial or by business sign.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysTradeLogMapper;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.repository.entity.SysTradeLogExample;
import cn.selrevan.ams.repository.entity.SysTradeLogExample.Criteria;
import cn.selrevan.ams.util.AmsUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 交易日志数据访问对象
 */
@Repository
public class SysTradeLogDAO extends BaseMyBatisDAO<SysTradeLog, SysTradeLogExample, Integer> {

    @Autowired
    private SysTradeLogMapper mapper;

    public SysTradeLogDAO() {
        this.entityClass = SysTradeLog.class;
    }

    @Override
    public SysTradeLogMapper getMapper() {
        return this.mapper;
    }

    /**
     * 根据请求流水(请求日期+请求流水)或业务标识查询一条交易日志
     *
     * @param reqSys   请求系统, 为空时不作条件
     * @param reqDate  请求日期
     * @param reqSeq   请求流水, 不为空时按请求日期+请求流水查询
     * @param busiSign 业务标识, 请求流水为空时按业务标识查询
     * @return 交易日志, 无记录时返回null
     */
    public SysTradeLog selectSysTradeLog(String reqSys, String reqDate, String reqSeq, String busiSign) {
        SysTradeLogExample example = new SysTradeLogExample();
        Criteria c = example.createCriteria();
        if (AmsUtils.isNotNull(reqSys)) {
            c.andReqSysEqualTo(reqSys);
        }
        // With reqSeq present, the lookup uses date plus serial and ignores busiSign; otherwise
        // busiSign decides, together with reqSys when given. Example: reqSys null, reqSeq "S1",
        // busiSign "B1" gives only reqDate and S1 as conditions, and B1 is unused.
        if (AmsUtils.isNotNull(reqSeq)) {
            c.andReqDateEqualTo(reqDate).andReqSeqEqualTo(reqSeq);
        } else {
            c.andBusiSignEqualTo(busiSign);
        }
        // If several rows match, the first row the mapper returns is used; no order is set here.
        return selectOneByExample(example);
    }
}
