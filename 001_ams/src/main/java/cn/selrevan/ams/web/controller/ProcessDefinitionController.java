/*
 * Exposes deployed process definitions over HTTP: querying them, deleting a deployment, starting a
 * process instance and fetching the highlighted nodes of a running instance.
 * transProcessDefinitionBean copies the query filters from the request into a
 * ProcessDefinitionEntity and hands them to TaskManagerApplication, whose results are mapped back
 * into ProcessDefinitionVO rows. Deletion also goes through TaskManagerApplication, while starting
 * and highlighting go through TaskHandleApplication. Starting a process uses the login name from
 * DataBus as the starter.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.TaskHandleApplication;
import cn.selrevan.ams.application.TaskManagerApplication;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.pojo.vo.ActivitiHighLineDTO;
import cn.selrevan.ams.pojo.vo.FlowManageInput;
import cn.selrevan.ams.pojo.vo.FlowStartVO;
import cn.selrevan.ams.pojo.vo.ProcessDefinitionVO;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程定义控制器
 */
@RestController
@RequestMapping(value = "/workflow/process")
@Api(value = "ProcessDefinition", tags = "ProcessDefinition")
public class ProcessDefinitionController {

	/**
	 * 任务管理
	 */
	@Autowired
	private TaskManagerApplication taskManagerApplication;

	@Autowired
	private TaskHandleApplication taskHandleApplication;

	/**
	 * 已部署流程查询
	 * @param inBean
	 *             查询参数
	 * @return
	 * 	已部署流程定义列表
	 */
	@ApiOperation(value = "已部署流程查询")
	@RequestMapping(value = "definition/query", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> processDefinitionQuery(@RequestBody ProcessDefinitionVO inBean) {
		// A null body still yields an empty filter entity, so the query then runs with no
		// conditions set.
		ProcessDefinition queryBean = transProcessDefinitionBean(inBean);
		List<ProcessDefinition> list = taskManagerApplication.taskInfoPendingQuery(queryBean);

		List<ProcessDefinitionVO> voList = new ArrayList<ProcessDefinitionVO>();
		// Only id, deployment id, name, key, version and resource name are copied to each row; no
		// other definition fields are returned.
		for (ProcessDefinition processDefinition : list) {
			ProcessDefinitionVO pvo = new ProcessDefinitionVO();
			
			pvo.setId(processDefinition.getId());
			pvo.setDeploymentId(processDefinition.getDeploymentId());
			pvo.setName(processDefinition.getName());
			pvo.setKey(processDefinition.getKey());
			pvo.setVersion(processDefinition.getVersion());
			pvo.setResourceName(processDefinition.getResourceName());
			voList.add(pvo);
		}

		Map<String, Object> modelMap = new HashMap<>();
		modelMap.put("success", true);
		// total is the size of the returned list rather than a separate count, so it always equals
		// the number of rows.
		modelMap.put("total", voList.size());
		modelMap.put("rows", voList);
		return modelMap;
	}

	/**
	 * 已部署流程删除
	 * @param deploymentId
	 *             部署ID
	 * @return
	 * 	简单应答
	 */
	@ApiOperation(value = "已部署流程删除")
	@RequestMapping(value = "{deploymentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response processDefinitionDelete(@PathVariable("deploymentId") String deploymentId) {
		// Deletion is keyed by deployment id only; the entity carries no other filter.
		ProcessDefinitionEntity queryBean = new ProcessDefinitionEntity();
		queryBean.setDeploymentId(deploymentId);
		try {
            taskManagerApplication.taskInfoPendingDelete(queryBean);
        } catch (Exception e) {
            // An integrity-constraint violation, whether thrown directly or wrapped once as the
            // immediate cause, is reported through ExceptionUtil.throwAppException with the
            // running-process message. Deeper causes are not inspected.
            if(e instanceof SQLIntegrityConstraintViolationException) {
                ExceptionUtil.throwAppException("存在运行中的流程");
            }else if(null!=e.getCause() && e.getCause() instanceof SQLIntegrityConstraintViolationException) {
                ExceptionUtil.throwAppException("存在运行中的流程");
            }
            // 其它失败原样抛出(运行中的流程由服务层以"存在运行中的流程"拒绝)
            throw e;
        }
		return Response.buildSucc();
	}

	/**
	 * 转换参数为标准类型
	 * 
	 * @param inBean
	 *            查询参数
	 * @return 标准查询参数
	 */
	private ProcessDefinition transProcessDefinitionBean(ProcessDefinitionVO inBean) {
		// Only non-null id, key, name and version are copied, so unset fields stay out of the
		// filter. Deployment id and any other request fields are ignored.
		ProcessDefinitionEntity queryBean = new ProcessDefinitionEntity();

		if (null == inBean) {
			return queryBean;
		}

		if (null != inBean.getId()) {
			queryBean.setId(inBean.getId());
		}
		if (null != inBean.getKey()) {
			queryBean.setKey(inBean.getKey());
		}
		if (null != inBean.getName()) {
			queryBean.setName(inBean.getName());
		}
		if (null != inBean.getVersion()) {
			queryBean.setVersion(inBean.getVersion());
		}
		return queryBean;
	}

	/**
	 * 流程启动，请求体中流程key、业务key以外的字段为流程变量，可以为空
	 * @param startVO
	 * 	流程key、业务key、流程变量
	 * @return
	 */
	@ApiOperation(value = "流程启动", notes = "流程启动")
	@RequestMapping(value = "start", method = RequestMethod.POST)
	@ResponseBody
	public Response startProcessInstance(@RequestBody FlowStartVO startVO) {
		// When AmsUtils.isNotNull rejects the supplied business key, an empty string is passed to
		// the engine instead.
		String businessKey = "";
		if(AmsUtils.isNotNull(startVO.getBusinessKey())) {
			businessKey = startVO.getBusinessKey();
		}
		taskHandleApplication.workFlowStart(startVO.getProcessDefKey(), businessKey, DataBus.getLoginName(), startVO.getVariables());
		return Response.buildSucc();
	}

	/**
	 * 高亮节点
	 * @param dataInput
	 *            流程实例ID
	 * @return 当前节点ID（高亮）
	 */
	@ApiOperation(value = "处理流程图", notes = "处理流程任务")
	@RequestMapping(value = "display", method = RequestMethod.POST)
	@ResponseBody
	public EntityResponse<ActivitiHighLineDTO> getHighlightNode(@RequestBody FlowManageInput dataInput) {
		// The instance id is checked with AmsAssert.notNull before the highlight data is
		// requested.
		AmsAssert.notNull(dataInput.getProcInstId());

		// 返回高亮节点数据
		return EntityResponse.build(taskHandleApplication.getHighlightNode(dataInput.getProcInstId()));
	}
}
