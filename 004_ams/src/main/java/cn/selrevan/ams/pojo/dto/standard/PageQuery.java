/*
 * Base for paged query objects: page and rows are nullable Integers, page counts from 1 according
 * to its field comment, and nothing here checks their ranges.
 */
package cn.selrevan.ams.pojo.dto.standard;

import java.io.Serializable;

/**
 * 分页查询对象基类
 * <p>
 * page、rows未设置时，分页参数取自请求报文头
 */
public class PageQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 页码，从1开始
     */
    private Integer page;
    /**
     * 每页行数
     */
    private Integer rows;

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

}
