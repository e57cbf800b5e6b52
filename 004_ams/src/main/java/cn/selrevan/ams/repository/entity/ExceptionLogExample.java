package cn.selrevan.ams.repository.entity;

/**
 * 异常日志查询条件(SysExceptionLogMapper的类型参数)
 */
public class ExceptionLogExample {
}
