/*
 * Per-request paging state: page number, page size, flags for whether and how long paging applies,
 * and the total filled in after a query. PageHandle creates it and stores it on DataBus. The flags
 * open, global and setTotal decide which SQL is paged and whose count becomes the total. setResult
 * falls back to the result size when no count has been recorded.
 */
package cn.selrevan.ams.store.page;

import java.util.List;

/**
 * 分页对象，由PageHandle放入DataBus，由PageInterceptor改写SQL并回填总数
 */
public class Page {

    /**
     * 页码，从1开始
     */
    private final int page;
    /**
     * 每页行数
     */
    private final int rows;
    /**
     * 是否对后续SQL分页
     */
    private boolean open = true;
    /**
     * 全局分页对之后每条SQL生效；非全局分页只对下一条SQL生效，用后关闭
     */
    private boolean global = true;
    /**
     * 是否仍需回填总条数，只取第一条SQL的总数
     */
    private boolean setTotal = true;
    private long total;
    private int pages;
    private List<?> result;

    public Page(int page, int rows) {
        this.page = page;
        this.rows = rows;
    }

    public int getPage() {
        return page;
    }

    public int getRows() {
        return rows;
    }

    /**
     * 当前页首行之前的行数
     */
    public int getStartRow() {
        // Rows to skip: page 3 with 10 rows gives (3-1)*10 = 20. Page 0, which PageHandle uses
        // when no page is given, gives a negative value.
        return (page - 1) * rows;
    }

    /**
     * 当前页末行的行号
     */
    public int getEndRow() {
        // Page 3 with 10 rows gives 30, the last row number of that page.
        return page * rows;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean open) {
        this.open = open;
    }

    public boolean isGlobal() {
        return global;
    }

    public Page global(boolean global) {
        this.global = global;
        return this;
    }

    public boolean isSetTotal() {
        return setTotal;
    }

    /**
     * 设置是否仍需回填总条数
     */
    public void setTotal(boolean setTotal) {
        // This overloads setTotal(long). An integer literal selects the long version; only a true
        // or false argument selects this one.
        this.setTotal = setTotal;
    }

    /**
     * 设置总条数
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public long getTotal() {
        return total;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * 保存查询结果；未统计过总数时(未分页)，以结果条数为总条数
     */
    public void setResult(List<?> result) {
        this.result = result;
        // Example: with setTotal still true and 7 rows returned, total becomes 7 and the flag is
        // cleared, so later results leave that total unchanged.
        if (this.setTotal && null != result) {
            this.total = result.size();
            this.setTotal = false;
        }
    }

    @Override
    public String toString() {
        return "Page{" +
                "page=" + page +
                ", rows=" + rows +
                ", open=" + open +
                ", global=" + global +
                ", total=" + total +
                ", pages=" + pages +
                '}';
    }
}
