package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.ExceptionLog;
import cn.selrevan.ams.repository.entity.ExceptionLogExample;

import org.springframework.stereotype.Component;

/**
 * 异常日志(sys_exception_log)
 */
@Component
public interface SysExceptionLogMapper extends BaseMapper<ExceptionLog, ExceptionLogExample, Integer> {

}
