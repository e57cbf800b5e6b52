/*
 * Resolves the page on which a workflow task should be handled. It trims the incoming process
 * definition key to the part before the first colon, then looks up a handle-view configuration for
 * that key and the task definition key. It returns either the configured URL or the built-in
 * dowork page, with the business key appended as a query parameter in both cases.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.TaskManagerApplication;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.vo.FlowHandleViewVO;
import cn.selrevan.ams.repository.entity.CommFlowHandleview;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程配置控制器
 */
@RestController
@RequestMapping(value = "/workflow/config")
@Api(value = "flowConfig", tags = "flowConfig")
public class FlowConfigController {

	@Autowired
	private TaskManagerApplication taskManagerApplication;

	/**
	 * 处理流程查看页面
	 * @param handleView
	 * 	流程定义key、任务定义key、业务key
	 * @return 流程查看页面地址
	 */
	@RequestMapping(value = "handleview", method = RequestMethod.POST)
	@ResponseBody
	public EntityResponse<String> handleView(@RequestBody FlowHandleViewVO handleView) {
		// The process definition key must contain a colon, and only the text before the first one
		// is kept, so "leave:3:1201" becomes "leave". Without a colon, indexOf returns -1 and
		// substring throws.
		String processDefKey = handleView.getProcessDefKey().substring(0, handleView.getProcessDefKey().indexOf(":"));
		CommFlowHandleview config = taskManagerApplication.queryHandleView(processDefKey, handleView.getTaskDefKey());

		// 审批url有配置则使用配置内容
		if(null!=config && null!=config.getHandleView() && config.getHandleView().length()>0) {
			return EntityResponse.build(config.getHandleView()+"?businessKey="+handleView.getBusinessKey());
		}
		// 系统默认审批页面
		return EntityResponse.build("/html/workflow/dowork.html?businessKey="+handleView.getBusinessKey());
	}
}
