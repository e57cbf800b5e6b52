/*
 * Handles the extended business scene; its one method, registered under trade code CH1001, passes
 * the query object straight to the trade-log mapper's top-count query and returns the list of rows
 * it gives back.
 */
package cn.selrevan.ams.application.handle;

import cn.selrevan.ams.repository.dao.SysTradeLogDAO;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.support.annotation.HandleService;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.enums.HandleScene;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 扩展场景的逻辑处理
 */
@HandleService(scene = HandleScene.EXTEND)
public class BusinessSystemExtendHandle {

    @Autowired
    private SysTradeLogDAO sysTradeLogDAO;

    @Trader(tradeCode = "CH1001", tradeName = "交易量Top")
    public List<SysTradeLog> queryCountOfBusinessTop(SysTradeLog sysTradeLog) {
        return sysTradeLogDAO.getMapper().queryCountOfBusinessTop(sysTradeLog);
    }
}
