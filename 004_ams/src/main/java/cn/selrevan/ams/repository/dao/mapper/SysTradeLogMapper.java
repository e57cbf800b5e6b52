/*
 * Extends the BaseMapper operations on SysTradeLog rows with three list queries:
 * queryCountOfBusinessTop, queryTimeOfBusinessTop and querySuccRateOfBusinessTop. Each query takes
 * a SysTradeLog as its parameter object.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.repository.entity.SysTradeLogExample;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface SysTradeLogMapper
    extends BaseMapper<SysTradeLog, SysTradeLogExample, Integer> {

    List<SysTradeLog> queryCountOfBusinessTop(SysTradeLog sysTradeLog);

    List<SysTradeLog> queryTimeOfBusinessTop(SysTradeLog sysTradeLog);

    List<SysTradeLog> querySuccRateOfBusinessTop(SysTradeLog sysTradeLog);

}
