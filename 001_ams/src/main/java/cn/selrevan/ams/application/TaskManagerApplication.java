/*
 * Publishes workflow runtime operations as trades in the ZZ.AMS.BPM.TASK.MANAGER group and hands
 * each one to one of three injected services. WrokflowDefinitionService handles the definition
 * trades: PD1001 deploys by process name, and TQ1001 and TQ1002 query and delete deployed
 * definitions. WrokflowTaskService handles TW4001 and TW4002, which suspend and reactivate work,
 * and TW5001 and TW5002, which delete pending or finished work, all keyed by a process instance
 * id. WrokflowConfigService answers FC1001 with the handling-view configuration. Each trade method
 * returns the service result unchanged and adds no checks of its own.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.repository.entity.CommFlowHandleview;
import cn.selrevan.ams.service.bpm.WrokflowConfigService;
import cn.selrevan.ams.service.bpm.WrokflowDefinitionService;
import cn.selrevan.ams.service.bpm.WrokflowTaskService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;

import java.util.List;

import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

@Lazy(false)
@Interaction(groupName="ZZ.AMS.BPM.TASK.MANAGER")
public class TaskManagerApplication {

	private static final Logger logger = LoggerFactory.getLogger(TaskManagerApplication.class);

	@Autowired
	private WrokflowDefinitionService wrokflowDefinitionService;

	@Autowired
	private WrokflowTaskService wrokflowTaskService;

	@Autowired
	private WrokflowConfigService wrokflowConfigService;

	/**
	 * 获取TaskManagerApplication实例
	 * @return TaskManagerApplication
	 */
	@Uncheck
	public static TaskManagerApplication getInstance() {
		logger.debug("Instance BusinessManager");
		// Taken from AppContext rather than constructed, because only the container-managed bean
		// has its three service fields injected.
		return AppContext
				.getBean(TaskManagerApplication.class);
	}

	/**
	 * 流程发布
	 *
	 * @param processName
	 */
	@Trader(tradeCode="PD1001", tradeName="流程发布")
	public void processDeploy(String processName){
		wrokflowDefinitionService.processDeploy(processName);
	}

	@Trader(tradeCode="TQ1001", tradeName="已部署流程查询")
	public List<ProcessDefinition> taskInfoPendingQuery(ProcessDefinition inBean){
		// Returns the deployed process definitions that match the criteria in inBean, as Camunda
		// ProcessDefinition objects.
		return wrokflowDefinitionService.queryProcessDefinition(inBean);
	}

	@Trader(tradeCode="TQ1002", tradeName="已部署流程删除")
	public void taskInfoPendingDelete(ProcessDefinition inBean){
		wrokflowDefinitionService.deleteProcessDefinition(inBean);
	}

	@Trader(tradeCode="TW4001", tradeName="挂起流程")
	public void suspendWork(String procInstId){
		wrokflowTaskService.suspendWork(procInstId);
	}

	@Trader(tradeCode="TW4002", tradeName="唤醒流程")
	public void activateWork(String procInstId){
		wrokflowTaskService.activateWork(procInstId);
	}

    @Trader(tradeCode="TW5001", tradeName="删除代办")
    public void deleteTodoWork(String procInstId, String reason){
        // The reason is forwarded untouched with the instance id; deleteDownWork pairs them the
        // same way for finished work.
        wrokflowTaskService.deleteTodoWork(procInstId, reason);
    }

	@Trader(tradeCode="TW5002", tradeName="删除已办")
	public void deleteDownWork(String procInstId, String reason){
                wrokflowTaskService.deleteDownWork(procInstId, reason);
	}

	@Trader(tradeCode="FC1001", tradeName="查询视图配置")
	public CommFlowHandleview queryHandleView(String processDefKey, String taskDefKey){
		return wrokflowConfigService.queryHandleView(processDefKey, taskDefKey);
	}
}
