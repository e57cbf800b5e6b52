/*
 * Serializable carrier for one tablespace's usage figures, all held as strings. Getters and
 * setters only store values; nothing is derived or checked against the other fields.
 */
package cn.selrevan.ams.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * @Desc 表空间使用情况(总量、已用、百分比)
 */
public class TableSpaceUseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("表空间名")
    private String tablespaceName;

    /**
     * Total size is stored as given; nothing here adds used and free to check it.
     */
    @ApiModelProperty("总大小(MB)")
    private String totGrootteMb;

    @ApiModelProperty("已用大小(MB)")
    private String useGrootteMb;

    /**
     * The percentage is not recomputed from used and total, so whoever fills the fields must keep
     * them consistent.
     */
    @ApiModelProperty("使用百分比")
    private String usePercentage;

    /**
     * Despite the field name, the label describes free space in MB, not a byte count.
     */
    @ApiModelProperty("空闲大小(MB)")
    private String totalBytes;

    /**
     * The label describes the largest free block in MB, although the name says bytes.
     */
    @ApiModelProperty("最大空闲块(MB)")
    private String maxBytes;

    public String getTablespaceName() {
        return tablespaceName;
    }

    public void setTablespaceName(String tablespaceName) {
        this.tablespaceName = tablespaceName;
    }

    public String getTotGrootteMb() {
        return totGrootteMb;
    }

    public void setTotGrootteMb(String totGrootteMb) {
        this.totGrootteMb = totGrootteMb;
    }

    public String getUseGrootteMb() {
        return useGrootteMb;
    }

    public void setUseGrootteMb(String useGrootteMb) {
        this.useGrootteMb = useGrootteMb;
    }

    public String getUsePercentage() {
        return usePercentage;
    }

    public void setUsePercentage(String usePercentage) {
        this.usePercentage = usePercentage;
    }

    public String getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(String totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(String maxBytes) {
        this.maxBytes = maxBytes;
    }
}
