/*
 * Holds request header data: dictionary values keyed by name, a mode string, paging numbers, and
 * two lists for export column titles and the fields they read. Every field starts null and is only
 * set through setters, so readers must handle missing values, including null page and rows.
 */
package cn.selrevan.ams.pojo.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 请求报文头
 */
public class Head implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字典数据
     */
    private Map<String, Object> dataDic;
    /**
     * 报文模式，expall表示全部导出
     */
    private String model;
    /**
     * 分页页码
     */
    private Integer page;
    /**
     * 每页行数
     */
    private Integer rows;
    /**
     * 导出列标题
     */
    private List<String> columnTitle;
    /**
     * 导出列字段
     */
    private List<String> columnValue;

    public Map<String, Object> getDataDic() {
        return dataDic;
    }

    public void setDataDic(Map<String, Object> dataDic) {
        this.dataDic = dataDic;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public List<String> getColumnTitle() {
        return columnTitle;
    }

    /**
     * Kept apart from columnValue, and nothing here ties the two lists together, so any pairing by
     * position is up to the caller.
     */
    public void setColumnTitle(List<String> columnTitle) {
        this.columnTitle = columnTitle;
    }

    public List<String> getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(List<String> columnValue) {
        this.columnValue = columnValue;
    }

}
