/*
 * Starts, reads and ends the paging state kept on DataBus for the current request. startPage
 * builds a Page from the request head and lets a PageQuery override each value. Queries then run,
 * and endPage detaches the Page and returns it for its total. pageOnce reopens the current Page
 * for one more statement.
 */
package cn.selrevan.ams.store.page;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.pojo.dto.standard.PageQuery;

/**
 * 分页操作入口
 * <pre>
 * PageHandle.startPage(inBean);
 * List list = manager.query(inBean);
 * Page page = PageHandle.endPage();
 * return PageResponse.build(list, page.getTotal());
 * </pre>
 */
public class PageHandle {

    private PageHandle() {}

    /**
     * 开启分页：页码和行数取查询对象(PageQuery)中的值，未设置时取请求报文头Head中的值
     * @param queryBean 查询对象
     * @return 当前线程的分页对象
     */
    public static Page startPage(Object queryBean) {
        Integer pageNo = null;
        Integer rows = null;
        Head head = DataBus.getObject(Head.class);
        // Head values are the defaults, and a non-null page or rows on a PageQuery replaces each
        // one separately. Example: head page 2 rows 20 with query page 5 rows null gives Page(5,
        // 20); a value missing from both becomes 0.
        if (null != head) {
            pageNo = head.getPage();
            rows = head.getRows();
        }
        if (queryBean instanceof PageQuery) {
            PageQuery query = (PageQuery) queryBean;
            if (null != query.getPage()) {
                pageNo = query.getPage();
            }
            if (null != query.getRows()) {
                rows = query.getRows();
            }
        }
        Page page = new Page(null == pageNo ? 0 : pageNo, null == rows ? 0 : rows);
        DataBus.getInstance().setPage(page);
        return page;
    }

    /**
     * 结束分页，移出并返回当前线程的分页对象
     */
    public static Page endPage() {
        DataBus bus = DataBus.getInstance();
        Page page = bus.getPage();
        // Clearing the bus entry means a later getPlatformPage call on this bus finds no Page.
        bus.setPage(null);
        return page;
    }

    /**
     * 当前线程的分页对象，未开启分页时返回null
     */
    public static Page getPlatformPage() {
        // Tests for a null bus and returns null when none is present.
        DataBus bus = DataBus.getUncheckInstance();
        return null == bus ? null : bus.getPage();
    }

    /**
     * 重新开启当前分页，只对下一条SQL生效，并以该SQL的总数为总条数
     */
    public static void pageOnce() {
        Page page = getPlatformPage();
        if (null != page) {
            page.open(true);
            page.global(false);
            page.setTotal(true);
        }
    }

}
