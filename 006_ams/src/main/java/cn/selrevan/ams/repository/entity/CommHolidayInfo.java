/*
 * Serializable row of the holiday table: a yyyyMMdd date string and the holiday's name under its
 * own key.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 节假日信息(comm_holiday_info)
 */
public class CommHolidayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 日期 yyyyMMdd */
    private String holidayDate;

    /** 节假日名称 */
    private String holidayName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The date is held as text and is not parsed or validated here.
     */
    public String getHolidayDate() {
        return holidayDate;
    }

    public void setHolidayDate(String holidayDate) {
        this.holidayDate = holidayDate;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }
}
