/*
 * Serializable carrier for one table's space usage: segment name, size and owning tablespace. All
 * three are held as strings, with no conversion or validation.
 */
package cn.selrevan.ams.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * @Desc 表空间中业务表的占用情况
 */
public class TableSpaceTableUseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("表名")
    private String segmentName;

    /**
     * Size is text, so callers that sum or compare sizes must parse it first. Text order differs
     * from numeric order; for example "9" sorts after "10".
     */
    @ApiModelProperty("表大小(MB)")
    private String tableSize;

    @ApiModelProperty("表空间名")
    private String tablespaceName;

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public String getTableSize() {
        return tableSize;
    }

    public void setTableSize(String tableSize) {
        this.tableSize = tableSize;
    }

    public String getTablespaceName() {
        return tablespaceName;
    }

    public void setTablespaceName(String tablespaceName) {
        this.tablespaceName = tablespaceName;
    }
}
