/*
 * Binds the BaseMapper operations to SysTradeConsole rows; SysTradeConsoleDAO's overridden methods
 * call it only while the database flag is on.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysTradeConsole;
import cn.selrevan.ams.repository.entity.SysTradeConsoleExample;

import org.springframework.stereotype.Component;

@Component
public interface SysTradeConsoleMapper extends BaseMapper<SysTradeConsole, SysTradeConsoleExample, Integer> {

}
