/*
 * Serializable row of the data dictionary. Each item has a code and a name and is grouped under a
 * type that carries its own name. An attribute says whether the type's items are kept locally or
 * come from an external query stored in dataSql.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 数据字典(comm_data_dic)
 */
public class CommDataDic implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 字典项代码 */
    private String dataNo;

    /** 字典项名称 */
    private String dataName;

    /** 字典类型 */
    private String dataType;

    /** 字典类型名称 */
    private String dataTypeName;

    /** 字典属性: 01本地 02外部SQL */
    private String dataAttr;

    /** 外部字典的查询SQL */
    private String dataSql;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDataNo() {
        return dataNo;
    }

    public void setDataNo(String dataNo) {
        this.dataNo = dataNo;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * The type name is stored on every item of that type, so renaming a type means updating all
     * its rows.
     */
    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataAttr() {
        return dataAttr;
    }

    public void setDataAttr(String dataAttr) {
        this.dataAttr = dataAttr;
    }

    /**
     * Nothing here ties dataSql to dataAttr; no check ensures the query is set when the attribute
     * marks the item as external.
     */
    public String getDataSql() {
        return dataSql;
    }

    public void setDataSql(String dataSql) {
        this.dataSql = dataSql;
    }
}
