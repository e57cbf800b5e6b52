/*
 * Manages workflow design rows: creating, uploading or importing BPMN definitions, listing and
 * reading them, deleting one, deploying one to the Camunda engine and writing one to a temporary
 * file. Uploads and imports parse the XML with the Camunda model API and take key, name and
 * versionTag from its process elements. They also store the raw bytes. Each create, upload or
 * import inserts a new row instead of updating one. Its version becomes one past the highest
 * stored for the same key, found through selectNewByKey. deploy sends a row's stored bytes to the
 * repository service and saves the returned deployment id back to that row.
 */
package cn.selrevan.ams.service.bpm;

import cn.selrevan.ams.assembler.ProcessModelConvertor;
import cn.selrevan.ams.pojo.vo.ProcessModel;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.WorkflowDesignInfoDAO;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfo;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfoExample;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsFileUtils;
import cn.selrevan.ams.util.AmsStringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.repository.Deployment;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.impl.BpmnModelConstants;
import org.camunda.bpm.model.xml.instance.ModelElementInstance;
import org.camunda.bpm.model.xml.type.ModelElementType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 流程设计器服务，负责流程信息的CRUD和流程发布、导入导出等功能
 */
@Service
public class ProcessDesignerService {
	/**
	 * 流程引擎
	 */
	@Autowired
	private ProcessEngine processEngine;
	/**
	 * 已生效的流程设计实例的DAO
	 */
	@Autowired
	private WorkflowDesignInfoDAO designInfoDAO;
	
	/**
	 * 实例转换器
	 */
	@Autowired
	private ProcessModelConvertor modelConvertor;
	
	/**
	 * 创建流程模型
	 * 
	 * @param modelKey
	 * @param modelName
	 * @param metaInfo
	 * @return
	 */
	public String createModel(final String modelKey, final String modelName, final String metaInfo) {
		WorkflowDesignInfo designInfo = new WorkflowDesignInfo();
		designInfo.setName(modelName);
		designInfo.setKey(modelKey);
		designInfo.setMetaInfo(metaInfo);
		// Version 1 applies only to a new key. For an existing key it becomes the newest version
		// plus one, so a newest version of 2 gives 3.
		designInfo.setVersion(1);
		designInfo.setCreateTime(new Date());
		designInfo.setLastUpdateTime(new Date());
		
		// 如果已经存在，更新版本号
		WorkflowDesignInfo old = designInfoDAO.selectNewByKey(modelKey);
		if (null != old) {
			designInfo.setVersion(old.getVersion() + 1);
		}
		
		// 添加到数据库
		designInfoDAO.insert(designInfo);
		// insert returns the row count; the new id is the generated key filled into the entity.
		return designInfo.getId().toString();
	}

	/**
	 * 上传流程图到数据库
	 * 
	 * @param processModel
	 * @return 
	 */
	public String uploadModel(final ProcessModel processModel) {
		// 解析到Camunda
		BpmnModelInstance modelInstance = Bpmn.readModelFromStream(
				new ByteArrayInputStream(processModel.getResourceString().getBytes(StandardCharsets.UTF_8)));
		// 通过bpmn的模型实例拿到模型的定义.
		ModelElementType processType = modelInstance.getModel()
				.getType(org.camunda.bpm.model.bpmn.instance.Process.class);
		// The model's own name is only a fallback. With several process elements, the last one's
		// id and name win, even when that name attribute is absent.
		String modelName = modelInstance.getModel().getModelName();
		String modelKey = processModel.getName();
		String version = AmsStringUtils.getOrDefault(processModel.getVersion(), "1");
		Collection<ModelElementInstance> models = modelInstance.getModelElementsByType(processType);
		// 处理映射字段
		for (ModelElementInstance model : models) {
			modelKey = model.getAttributeValue("id");
			modelName = model.getAttributeValue("name");
			// versionTag is a camunda-namespace attribute. Only an integer string gives the version;
			// any other tag, such as 1.2.0, leaves version 1.
			String versionTag = model.getAttributeValueNs(BpmnModelConstants.CAMUNDA_NS, "versionTag");
			if (null != versionTag) {
				version = versionTag;
			}
		}

		WorkflowDesignInfo designInfo = new WorkflowDesignInfo();
		designInfo.setName(modelName);
		designInfo.setKey(modelKey);
		designInfo.setMetaInfo(modelInstance.toString());
		// An unparseable or missing tag gives 1 here; an existing key then replaces this value
		// anyway.
		designInfo.setVersion(NumberUtils.toInt(version, 1));
		designInfo.setCreateTime(new Date());
		designInfo.setLastUpdateTime(new Date());
		designInfo.setResourceBytes(processModel.getResourceString().getBytes(StandardCharsets.UTF_8));
		
		// 如果已经存在，更新版本号
		WorkflowDesignInfo old = designInfoDAO.selectNewByKey(modelKey);
		// A stored key overrides the parsed versionTag: if version 4 is stored, the new row gets 5
		// whatever the tag says.
		if (null != old) {
			designInfo.setVersion(old.getVersion() + 1);
		}

		// 添加到数据库
		designInfoDAO.insert(designInfo);
		return designInfo.getId().toString();
	}

	/**
	 * 获取流程列表
	 * 
	 * @return
	 */
	public List<ProcessModel> modelList() {
		// An example with no criteria matches every row, so every version of every key is listed.
		List<WorkflowDesignInfo> procdefList = designInfoDAO.selectByExample(new WorkflowDesignInfoExample());
		List<ProcessModel> models = new ArrayList<>();
		for (WorkflowDesignInfo designInfo : procdefList) {
			models.add(modelConvertor.entityToDto(designInfo));
		}
		return models;
	}
	
	/**
	 * 流程图详情
	 *  
	 * @return
	 */
	public ProcessModel modelDetail(final String modelId) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id before any lookup
		// runs; a missing row fails the assertion with the id in its message.
		WorkflowDesignInfo designInfo = designInfoDAO.selectByPrimaryKey(Integer.parseInt(modelId));
		AmsAssert.notNull(designInfo,"流程["+modelId+"]不存在");
		
		return modelConvertor.entityToDto(designInfo);
	}
	
	/**
	 * 删除流程图
	 * 
	 * @param modelId
	 */
	public void deleteModel(final String modelId) {
		// Removes only this version's row. Other versions of the key stay, and no engine
		// deployment is touched here.
		designInfoDAO.deleteByPrimaryKey(Integer.parseInt(modelId));
	}
	
	/**
	 * 发布流程图
	 * 
	 * @param modelId
	 */
	public void deploy(final String modelId) {
		WorkflowDesignInfo designInfo = designInfoDAO.selectByPrimaryKey(Integer.parseInt(modelId));
		AmsAssert.notNull(designInfo,"流程["+modelId+"]不存在");
		// Only rows that hold BPMN bytes can be deployed; uploadModel and importModel store them,
		// and createModel does not.
		AmsAssert.notNull(designInfo.getResourceBytes(), "模型资源不能为空");

		// 流程定义
		RepositoryService repositoryService = processEngine.getRepositoryService();
		// The resource name ends in .bpmn, which the engine needs in order to parse it as BPMN.
		// Each call makes a new deployment, and the row keeps only the latest deployment id.
		Deployment deployment = repositoryService.createDeployment().name(designInfo.getName())
				.addInputStream(designInfo.getKey()+ ".bpmn", new ByteArrayInputStream(designInfo.getResourceBytes())).deploy();
		// 更新部署后的流程ID
		designInfo.setDeploymentId(deployment.getId());
		// 更新到数据库
		designInfoDAO.updateByPrimaryKey(designInfo);
	}
	
	/**
	 * 导出流程定义
	 * 
	 * @param modelId
	 * @throws Exception
	 */
	public String export(final String modelId) throws Exception {
		WorkflowDesignInfo designInfo = designInfoDAO.selectByPrimaryKey(Integer.parseInt(modelId));
		AmsAssert.notNull(designInfo,"流程["+modelId+"]不存在");
		String filePath = SysBaseDefine.SYS_FILE_TMP_PATH + designInfo.getName() + ".bpmn";
		File file = new File(filePath);
		// Taking the parent of the temp prefix plus .bpmn gives the directory an exported file
		// lands in, whether or not the prefix ends with a separator.
		File baseDir = new File(SysBaseDefine.SYS_FILE_TMP_PATH + ".bpmn").getCanonicalFile().getParentFile();
		// Canonical paths resolve .. segments, so a name such as ../x points outside baseDir and
		// is rejected.
		if (null == baseDir || !file.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IllegalArgumentException("流程名称[" + designInfo.getName() + "]不合法");
		}

		// 临时目录不存在时先创建
		baseDir.mkdirs();
		// An existing file is truncated and overwritten, so exporting two versions of the same
		// name writes to one path.
		try (FileOutputStream fos = new FileOutputStream(filePath);
				BufferedOutputStream bos = new BufferedOutputStream(fos)) {
			bos.write(designInfo.getResourceBytes());
		}
		// Returns the path as built, not its canonical form.
		return file.getPath();
	}
	
	/**
	 * 导入流程图
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public void importModel(String fileName, String bpmnFilePath) throws Exception {
		File tmpbpmnfile = new File(bpmnFilePath);
		// 解析到Camunda
		// 获得 BPMN 模型实例
		BpmnModelInstance modelInstance = Bpmn.readModelFromFile(tmpbpmnfile);
		// 获取流程通用定义 process
		ModelElementType processType = modelInstance.getModel()
				.getType(org.camunda.bpm.model.bpmn.instance.Process.class);
		String modelName = modelInstance.getModel().getModelName();
		// This key is kept only when the file has no process element; otherwise the last process
		// id replaces it.
		String modelKey = "key_" + fileName;
		// No caller-supplied version exists here, so only a versionTag or an existing key changes
		// it from 1.
		String version = "1";
		Collection<ModelElementInstance> models = modelInstance.getModelElementsByType(processType);
		// 处理映射字段
		for (ModelElementInstance model : models) {
			modelKey = model.getAttributeValue("id");
			modelName = model.getAttributeValue("name");
			String versionTag = model.getAttributeValueNs(BpmnModelConstants.CAMUNDA_NS, "versionTag");
			if (null != versionTag) {
				version = versionTag;
			}
		}

		WorkflowDesignInfo procdef = new WorkflowDesignInfo();
		procdef.setName(modelName);
		procdef.setKey(modelKey);
		procdef.setMetaInfo(modelInstance.toString());
		procdef.setVersion(NumberUtils.toInt(version, 1));
		procdef.setCreateTime(new Date());
		procdef.setLastUpdateTime(new Date());
		// Stores the bytes of the same file that was parsed above.
		procdef.setResourceBytes(AmsFileUtils.copyToByteArray(tmpbpmnfile));

		// 如果已经存在，更新版本号
		WorkflowDesignInfo old = designInfoDAO.selectNewByKey(modelKey);
		// Gives the newest stored version plus one. No id is returned, so callers cannot tell
		// which row was added.
		if (null != old) {
			procdef.setVersion(old.getVersion() + 1);
		}

		// 添加到数据库
		designInfoDAO.insert(procdef);
	}
}
