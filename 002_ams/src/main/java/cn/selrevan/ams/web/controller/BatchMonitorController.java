/*
 * Publishes the paged batch history query at /batch/sysBatchLogQuery. The request body is a
 * BatchJobLogDTO that serves both as query criteria and as paging input. Paging is opened before
 * the manager runs the query and closed afterwards, and the list plus the total from the resulting
 * Page are wrapped in a PageResponse.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.BatchMonitorManager;
import cn.selrevan.ams.pojo.dto.BatchJobLogDTO;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务发布层控制器.
 * </p>
 *      提供批量任务的监控查询服务
 */
@RequestMapping("/batch")
@RestController
public class BatchMonitorController {

    @Autowired
    private BatchMonitorManager batchMonitorManager;

    /**
     *批量历史记录查询
     */
    @RequestMapping(value = "/sysBatchLogQuery")
    public PageResponse<BatchJobLogDTO> selectBatchJob(@RequestBody BatchJobLogDTO inBean) throws Exception {
        // Order matters here: the query must run between startPage and endPage, because the total
        // count comes from the Page that endPage returns.
        PageHandle.startPage(inBean);
        List<BatchJobLogDTO> list = batchMonitorManager.selectBatchJob(inBean);
        Page page = PageHandle.endPage();

        return PageResponse.build(list, page.getTotal());

    }


}
