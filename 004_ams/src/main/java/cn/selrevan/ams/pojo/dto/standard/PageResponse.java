/*
 * Returns one page of rows with a total count, always under the default success code and message,
 * since the constructor fixes both.
 */
package cn.selrevan.ams.pojo.dto.standard;

import cn.selrevan.ams.portal.SysBaseDefine;

import java.util.List;

/**
 * 列表响应报文：当前页数据及总条数
 */
public class PageResponse<T> extends Response {

    private static final long serialVersionUID = 1L;

    private final List<T> rows;
    private final long total;

    private PageResponse(List<T> rows, long total) {
        super(SysBaseDefine.TRANS_RET_CODE_DEFAULT, SysBaseDefine.TRANS_RET_MSG_DEFAULT);
        this.rows = rows;
        this.total = total;
    }

    /**
     * 不分页的列表，总条数即列表条数
     */
    public static <T> PageResponse<T> build(List<T> rows) {
        // A null rows list throws NullPointerException here, because its size is read; the
        // two-argument build accepts null.
        return new PageResponse<>(rows, rows.size());
    }

    public static <T> PageResponse<T> build(List<T> rows, long total) {
        return new PageResponse<>(rows, total);
    }

    public List<T> getRows() {
        return rows;
    }

    public long getTotal() {
        return total;
    }

}
