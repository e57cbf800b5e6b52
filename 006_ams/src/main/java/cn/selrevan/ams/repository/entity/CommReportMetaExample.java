package cn.selrevan.ams.repository.entity;

/**
 * CommReportMeta的查询条件(CommReportMetaMapper的类型参数)
 */
public class CommReportMetaExample {
}
