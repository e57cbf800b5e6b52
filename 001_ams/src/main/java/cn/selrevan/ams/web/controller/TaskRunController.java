/*
 * Handles a user's runtime workflow tasks: paged to-do queries, a variant scoped to the logged-in
 * user, completing a task with an approval result, sending a task back, and listing approval
 * comments for an instance. The current-user query fills in the assignee, candidate groups and an
 * active-only suspension filter on the request. It then reuses the generic to-do query, which
 * brackets the service call with PageHandle paging. All work is delegated to
 * TaskHandleApplication.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.TaskHandleApplication;
import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.pojo.enumvalue.ApprovalResult;
import cn.selrevan.ams.pojo.vo.ApprovalCommentsVO;
import cn.selrevan.ams.pojo.vo.RunTaskQueryVO;
import cn.selrevan.ams.pojo.vo.RunTaskVO;
import cn.selrevan.ams.pojo.vo.TaskDoWorkVO;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.util.AmsAssert;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import org.camunda.bpm.engine.impl.persistence.entity.SuspensionState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 待办/已办任务相关控制器
 */
@RestController
@RequestMapping(value = "/workflow/task")
@Api(value = "taskRun", tags = "taskRun")
public class TaskRunController {
	/**
	 * 任务执行待办
	 */
	@Autowired
	private TaskHandleApplication taskHandleApplication;

	/**
	 * 待办任务查询
	 * @param inBean 查询参数
	 * @return 待办任务列表
	 */
	@ApiOperation(value = "代办任务查询", notes = "根据任意条件查询代办任务")
	@RequestMapping(value = "list/todo", method = RequestMethod.POST)
	@ResponseBody
	public PageResponse<RunTaskVO> runTaskInfoQuery(@RequestBody RunTaskQueryVO inBean) {
		// startPage must run before queryRuTask and endPage after it. The total in the response
		// comes from the Page returned by endPage, not from the list size.
		PageHandle.startPage(inBean);
		List<RunTaskVO> list = taskHandleApplication.queryRuTask(inBean);
		Page page = PageHandle.endPage();
		return PageResponse.build(list, page.getTotal());
	}

	/**
	 * 当前用户待办任务查询
	 * @param inBean 查询参数
	 * @return 待办任务列表
	 */
	@ApiOperation(value = "当前用户代办任务查询", notes = "当前用户代办任务查询")
	@RequestMapping(value = "list/currusertodo", method = RequestMethod.POST)
	@ResponseBody
	public PageResponse<RunTaskVO> runTaskInfoQueryByCurrUser(@RequestBody RunTaskQueryVO inBean) {
		// 当前登录用户待办任务
		inBean.setAssignee(DataBus.getLoginName());

		// 当前用户角色拼接为候选组条件
		StringBuffer roleCodes = new StringBuffer();
		// Each role code is appended as ", 'code'", and then the first character is dropped. Roles
		// A and B give " 'A', 'B'", keeping a leading space. With no roles, the candidate group is
		// an empty string.
		AmsContextHolder.getUserContext().getRoleCodes().forEach(code -> roleCodes.append(", '"+code+"'"));

		if (roleCodes.length() > 0) {
			roleCodes.deleteCharAt(0);
		}
		inBean.setCandidateGroup(roleCodes.toString());
		// 处于挂起状态的任务不显示
		inBean.setSuspensionState(SuspensionState.ACTIVE.getStateCode());
		// Delegating to runTaskInfoQuery applies the same paging. The assignee, candidate group
		// and suspension state set here override whatever the client sent.
		return runTaskInfoQuery(inBean);
	}

	/**
	 * 任务办理
	 * @param doWorkVO
	 *            标准输入对象
	 * @return 返回简单应答，带状态和处理结果
	 */
	@ApiOperation(value = "任务办理", notes = "任务办理")
	@RequestMapping(value = "dowork", method = RequestMethod.POST)
	@ResponseBody
	public Response doWork(@RequestBody TaskDoWorkVO doWorkVO) {
		// The result code is required and is mapped through ApprovalResult.valueOfCode. The
		// handler user and comments reach the service as the handleUser and handleComments entries
		// of the parameter map.
		AmsAssert.notNull(doWorkVO.getResult(), "结果不能为空");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("handleUser", doWorkVO.getHandleUser());
		param.put("handleComments", doWorkVO.getComments());

		// 办理结果
		taskHandleApplication.doWork(doWorkVO.getProcInstId(), doWorkVO.getTaskId(),
				ApprovalResult.valueOfCode(doWorkVO.getResult()), param);
		return Response.buildSucc();
	}

	/**
	 * 未处理任务撤回/驳回
	 * @param doWorkVO
	 *            任务撤回参数 （taskId 当前待办节点taskId）、（reason 原因）
	 * @return 应答
	 */
	@ApiOperation(value = "未处理任务撤回/驳回", notes = "未处理任务撤回/驳回")
	@RequestMapping(value = "sendBack", method = RequestMethod.POST)
	@ResponseBody
	public Response sendBack(@RequestBody TaskDoWorkVO doWorkVO) {
		// Only the task id and reason are used; the instance id in the body is not read.
		taskHandleApplication.sendBack(doWorkVO.getTaskId(), doWorkVO.getReason());
		return Response.buildSucc();
	}

	/**
	 * 查询审批意见历史
	 * @param inBean
	 * 	查询参数：流程实例id
	 * @return 审批意见历史列表
	 */
	@ApiOperation(value = "查询审批意见历史", notes = "查询审批意见历史")
	@RequestMapping(value = "list/comments", method = RequestMethod.POST)
	@ResponseBody
	public PageResponse<ApprovalCommentsVO> approvalComments(@RequestBody ApprovalCommentsVO inBean) {
		List<ApprovalCommentsVO> comments = taskHandleApplication.getProcessComments(inBean.getProcInstId());
		// This list is not paged, so the total is simply the number of comments returned.
		return PageResponse.build(comments, comments.size());
	}
}
