/*
 * Serializable row of the report definition table: a report number and name plus the SQL text that
 * produces the report.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 报表定义(comm_report_meta)
 */
public class CommReportMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 报表编号 */
    private String reportNo;

    /** 报表名称 */
    private String reportName;

    /** 报表查询SQL */
    private String reportSql;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * The SQL is stored and returned as plain text; nothing here parses or checks it.
     */
    public String getReportSql() {
        return reportSql;
    }

    public void setReportSql(String reportSql) {
        this.reportSql = reportSql;
    }
}
