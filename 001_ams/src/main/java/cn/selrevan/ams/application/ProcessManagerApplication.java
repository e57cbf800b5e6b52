/*
 * Publishes process-model design operations as trades in the ZZ.AMS.WORKFLOW.PROCESS group, under
 * codes PD3001 to PD3008, and passes each trade's arguments straight to the injected
 * ProcessDesignerService, returning its result or exception unchanged. Creating, listing, reading,
 * deleting, deploying, exporting, importing and uploading models all happen in that service, not
 * here. Callers reach the instance through getInstance, which takes it from AppContext so that the
 * autowired service field is filled in; @Lazy(false) asks Spring to create the bean at startup
 * rather than on first use.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.vo.ProcessModel;
import cn.selrevan.ams.service.bpm.ProcessDesignerService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

@Lazy(false)
@Interaction(groupName="ZZ.AMS.WORKFLOW.PROCESS")
public class ProcessManagerApplication {

	private static final Logger logger = LoggerFactory.getLogger(ProcessManagerApplication.class);

	@Autowired
	private ProcessDesignerService processDesignerService;

	/**
	 * 获取ProcessManagerApplication实例
	 * @return ProcessManagerApplication
	 */
	@Uncheck
	public static ProcessManagerApplication getInstance() {
		logger.debug("Instance BusinessManager");
		// Must come from the container: an instance made with new would leave
		// processDesignerService null, and every trade would fail with a NullPointerException.
		return AppContext
				.getBean(ProcessManagerApplication.class);
	}
	
	@Trader(tradeCode="PD3001", tradeName="新建流程模型")
	public String createModel(String modelKey,String modelName, String metaInfo) {
		return processDesignerService.createModel(modelKey, modelName, metaInfo);
	}

	@Trader(tradeCode="PD3002", tradeName="获取流程模型")
	public List<ProcessModel> modelList() {
		return processDesignerService.modelList();
	}
	
	@Trader(tradeCode="PD3008", tradeName="获取流程模型详情")
	public ProcessModel modelDetail(String modelId) {
		return processDesignerService.modelDetail(modelId);
	}

	@Trader(tradeCode="PD3003", tradeName="删除流程模型")
	public void deleteModel(String modelId) {
		processDesignerService.deleteModel(modelId);
	}

	@Trader(tradeCode="PD3004", tradeName="发布流程模型")
	public void deploy(String modelId) {
		processDesignerService.deploy(modelId);
	}
	
	@Trader(tradeCode="PD3005", tradeName="发布流程导出")
	public String export(String modelId) throws Exception{
		return processDesignerService.export(modelId);
	}

	@Trader(tradeCode="PD3006", tradeName="导入流程模型")
	public void importModel(String fileName,String bpmnFilePath) throws Exception{
		processDesignerService.importModel(fileName,bpmnFilePath);
	}

	@Trader(tradeCode="PD3007", tradeName="上传流程模型")
	public String uploadModel(ProcessModel processModel) {
		return processDesignerService.uploadModel(processModel);
	}
}
