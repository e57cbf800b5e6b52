/*
 * Mutable row bean for one system parameter: a type and name pair, its value and a status, keyed
 * by an integer id.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 系统参数(sys_param)
 */
public class SysParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 参数类型 */
    private String type;

    /** 参数名 */
    private String name;

    /** 参数值 */
    private String value;

    /** 参数状态 */
    private String status;

    public Integer getId() {
        return id;
    }

    /**
     * An id of null or 0 makes saveOrUpdateByPrimaryKey insert; any other value updates.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Values are kept as strings; any conversion to numbers or flags is left to readers.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
