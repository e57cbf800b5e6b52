package cn.selrevan.ams.repository.entity;

/**
 * CommHolidayInfo的查询条件(CommHolidayInfoMapper的类型参数)
 */
public class CommHolidayInfoExample {
}
