/*
 * Provides process instance management endpoints: suspend, activate, revoke, and delete of to-do
 * or completed process data. Each handler reads the process instance id from a FlowManageInput
 * body, plus a reason for the revoke and delete cases. It passes these to one service call and
 * returns a plain success response. Revoking goes through TaskHandleApplication and the rest go
 * through TaskManagerApplication. No input is checked in this class before the service call.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.TaskHandleApplication;
import cn.selrevan.ams.application.TaskManagerApplication;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.pojo.vo.FlowManageInput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程管理控制器
 */
@RestController
@RequestMapping(value = "/workflow/manage")
@Api(value = "bpm", tags = "bpm")
public class TaskManagerController {
	/**
	 * 任务处理
	 */
	@Autowired
	private TaskHandleApplication taskHandle;

	/**
	 * 任务管理
	 */
	@Autowired
	private TaskManagerApplication taskManagerApplication;
	
	/**
	 * 挂起流程
	 * @param manageInput
	 *            消息参数
	 * @return 返回简单应答
	 */
	@ApiOperation(value = "挂起流程", notes = "处理流程任务")
	@RequestMapping(value = "suspend", method = RequestMethod.POST)
	@ResponseBody
	public Response suspend(@RequestBody FlowManageInput manageInput) {
		// Suspending uses only the instance id; any reason in the body is ignored.
		taskManagerApplication.suspendWork(manageInput.getProcInstId());
		return Response.buildSucc();
	}

	/**
	 * 唤醒流程
	 * @param manageInput
	 *            消息参数
	 * @return 返回简单应答
	 */
	@ApiOperation(value = "唤醒流程", notes = "处理流程任务")
	@RequestMapping(value = "activate", method = RequestMethod.POST)
	@ResponseBody
	public Response activateWork(@RequestBody FlowManageInput manageInput) {
		// Activation mirrors suspend and likewise uses only the instance id.
		taskManagerApplication.activateWork(manageInput.getProcInstId());
		return Response.buildSucc();
	}

	/**
	 * 撤销流程
	 * @param manageInput
	 *            消息参数
	 * @return 返回简单应答
	 */
	@ApiOperation(value = "删除代办流程", notes = "处理流程任务")
	@RequestMapping(value = "revoke", method = RequestMethod.POST)
	@ResponseBody
	public Response revokeProcess(@RequestBody FlowManageInput manageInput) {
		// Revoking is the only action routed to TaskHandleApplication; the reason is passed along
		// with the instance id.
		taskHandle.revokeProcess(manageInput.getProcInstId(), manageInput.getReason());
		return Response.buildSucc();
	}

	/**
	 * 删除待办流程数据
	 * @param manageInput
	 *            消息参数
	 * @return 返回简单应答
	 */
	@ApiOperation(value = "删除代办流程", notes = "处理流程任务")
	@RequestMapping(value = "deletetodo", method = RequestMethod.POST)
	@ResponseBody
	public Response deleteTodo(@RequestBody FlowManageInput manageInput) {
		// To-do and completed data are removed by separate service methods, deleteTodoWork and
		// deleteDownWork, which take the same id and reason.
		taskManagerApplication.deleteTodoWork(manageInput.getProcInstId(), manageInput.getReason());
		return Response.buildSucc();
	}

	/**
	 * 删除已办流程相关数据
	 * @param manageInput 消息参数
	 * @return 返回简单应答
	 */
	@ApiOperation(value = "删除已办流程", notes = "处理流程任务")
	@RequestMapping(value = "deletedown", method = RequestMethod.POST)
	@ResponseBody
	public Response deleteDown(@RequestBody FlowManageInput manageInput) {
		taskManagerApplication.deleteDownWork(manageInput.getProcInstId(), manageInput.getReason());
		return Response.buildSucc();
	}	
}
