/*
 * Serializable row of the calendar table: a date string, a type code and a remark under its own
 * key.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 日历(comm_calendar)
 */
public class CommCalendar implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 日期 yyyyMMdd */
    private String dataStr;

    /** 日期类型: 0工作日 1节假日 */
    private String dataType;

    /** 备注 */
    private String remark;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Kept as fixed-width yyyyMMdd text, so string order matches date order and no parsing happens
     * here.
     */
    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    /**
     * The type is a string code, so comparisons must use the text values, not numbers.
     */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
