/*
 * Carries one data-dictionary item: its code and name, the group it belongs to and that group's
 * name, and a flag asking for the cache to be refreshed. Instances are plain mutable beans, built
 * either empty and filled through setters or all at once through the five-argument constructor.
 */
package cn.selrevan.ams.pojo.bo;

import java.io.Serializable;

/**
 * 数据字典项配置，由@DataDic枚举生成
 */
public class DataDicConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字典代码
     */
    private String dataNo;
    /**
     * 字典名称
     */
    private String dataName;
    /**
     * 字典分组
     */
    private String dataType;
    /**
     * 字典分组名称
     */
    private String dataTypeName;
    /**
     * 是否强制刷新缓存
     */
    private boolean forceRefresh;

    public DataDicConfig() {
    }

    /**
     * Maps code to dataNo and desc to dataName, so callers pass an enum-style code and description
     * first, then the group fields; the first four parameters are all Strings, so swapping two of
     * them still compiles.
     */
    public DataDicConfig(String code, String desc, String dataType, String dataTypeName, boolean forceRefresh) {
        this.dataNo = code;
        this.dataName = desc;
        this.dataType = dataType;
        this.dataTypeName = dataTypeName;
        this.forceRefresh = forceRefresh;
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

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
