/*
 * Exposes HTTP endpoints under /open/job that start or stop a batch job by name through
 * BatchMonitorManager. Each handler logs the request, delegates, and answers with a plain success
 * Response. Failures surface as exceptions thrown by the manager, for example when a job is
 * already running or has already completed.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.BatchMonitorManager;
import cn.selrevan.ams.pojo.dto.standard.Response;

import io.swagger.annotations.ApiParam;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务发布层控制器(BatchInvokerController).
 * </p>
 *      对外提供批量任务的启动、停止两类接口
 */
@RequestMapping("/open/job")
@RestController
public class BatchInvokerController {
    private static final Logger logger = LoggerFactory.getLogger(BatchInvokerController.class);

    @Autowired
    private BatchMonitorManager batchMonitorManager;

    /**
     * 默认运行demoJob
     */
    @RequestMapping("/invoker")
    public Response invoker() throws Exception {
        logger.info("运行批量任务[demoJob]");
        // An empty map is still non-null, so batchRun goes through the merge step, and the job
        // runs with only the generated startTime parameter.
        batchMonitorManager.batchRun("demoJob", new HashMap<>());

        return Response.buildSucc();
    }

    /**
     *运行指定的job
     */
    @RequestMapping("/invoker/{batchName}")
    public Response invoker(@ApiParam(required = true, value = "批量名称")@PathVariable("batchName") String batchName) throws Exception {
        logger.info("运行批量任务["+batchName+"]");
        batchMonitorManager.batchRun(batchName, new HashMap<>());

        return Response.buildSucc();
    }

    /**
     *停止batchName对应的job
     */
    @RequestMapping("/stop/{batchName}")
    public Response stop(@ApiParam(required = true, value = "批量名称") @PathVariable("batchName") String batchName) throws Exception {
        logger.info("需要停止批量任务["+batchName+"]");
        // The boolean result of batchStop is discarded, so success is reported even when no
        // execution was running.
        batchMonitorManager.batchStop(batchName);

        return Response.buildSucc();
    }

}
