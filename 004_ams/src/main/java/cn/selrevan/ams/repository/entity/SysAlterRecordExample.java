package cn.selrevan.ams.repository.entity;

/**
 * 变更记录查询条件(SysAlterRecordMapper的类型参数)
 */
public class SysAlterRecordExample {
}
