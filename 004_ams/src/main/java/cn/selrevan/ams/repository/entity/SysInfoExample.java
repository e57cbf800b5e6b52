package cn.selrevan.ams.repository.entity;

/**
 * 系统信息查询条件(SysInfoMapper的类型参数)
 */
public class SysInfoExample {
}
