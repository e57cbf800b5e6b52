/*
 * Serves the process model designer: creating, uploading, listing, reading, deleting, deploying,
 * exporting and importing models. Each endpoint is a thin wrapper that normalises its input,
 * delegates to ProcessManagerApplication and wraps the result in a Response, EntityResponse or
 * PageResponse. Model ids come from the path. Create and upload tolerate a missing body by
 * substituting an empty object. Import first stores the uploaded BPMN file in the system temporary
 * directory and then hands that path to the manager.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.application.ProcessManagerApplication;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.pojo.vo.CreateModelVO;
import cn.selrevan.ams.pojo.vo.ProcessModel;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 流程配置控制器，包括流程的创建、上传、部署、删除、导出、导入
 */
@RestController
@RequestMapping(value = "/workflow/designer")
@Api(value = "ProcessDesigner", tags = "ProcessDesigner")
public class ProcessDesignerController {

	/**
	 * 流程管理
	 */
	@Autowired
	private ProcessManagerApplication processManager;
	
	/**
	 * 创建流程设计图
	 * @param createModelVO
	 *            数据
	 * @return modelId
	 */
	@ApiOperation(value = "创建流程图", notes = "创建流程图")
	@RequestMapping(value = "create", method = RequestMethod.POST)
	@ResponseBody
	public Response createModel(@RequestBody(required=false) CreateModelVO createModelVO) {
	    // The body is optional, so an empty CreateModelVO is used when none is sent. The next
	    // three lines then fill key, name and meta info with the literal defaults "ModelKey",
	    // "ModelName" and "MetaInfo" wherever AmsStringUtils.getOrDefault treats the given value
	    // as absent.
	    if(null==createModelVO) {
	        createModelVO = new CreateModelVO();
	    }
	    createModelVO.setModelKey(AmsStringUtils.getOrDefault(createModelVO.getModelKey(), "ModelKey"));
	    createModelVO.setModelName(AmsStringUtils.getOrDefault(createModelVO.getModelName(), "ModelName"));
	    createModelVO.setMetaInfo(AmsStringUtils.getOrDefault(createModelVO.getMetaInfo(), "MetaInfo"));
	    String modelId = processManager.createModel(createModelVO.getModelKey(), createModelVO.getModelName(), createModelVO.getMetaInfo());
	    Response response = Response.buildSucc();
		// The new model id is returned as the extra field "id" on a plain success response, not as
		// an entity body.
		response.putExtField("id", modelId);
		return response;
	}
	
	/**
     * 上传流程定义
     * @param processModel
     *            流程模型
     * @return modelId
     */
    @ApiOperation(value = "上传流程图", notes = "上传流程图")
    @RequestMapping(value = "upload", method = RequestMethod.POST)
    @ResponseBody
    public EntityResponse uploadModel(@RequestBody(required=false) ProcessModel processModel) {
        // As with create, a missing body becomes an empty ProcessModel, so the manager always
        // receives a non-null object.
        if(null==processModel) {
            processModel = new ProcessModel();
        }
        String modelId = processManager.uploadModel(processModel);
        return EntityResponse.build(modelId);
    }
    
    /**
     * 获取流程模型
     * @return 流程模型信息
     */
    @ApiOperation(value = "获取流程模型", notes = "获取流程模型")
    @RequestMapping(value = "match/{id}", method = RequestMethod.POST)
    @ResponseBody
    public PageResponse<ProcessModel> modelList() {       
        // The {id} path segment in the mapping is not bound to any parameter, so every call
        // returns the full model list.
        List<ProcessModel> models = processManager.modelList();
        return PageResponse.build(models);
    }
    
    /**
     * 获取流程模型详情
     * @param id               流程模型id
     * @return 流程模型信息
     */
    @ApiOperation(value = "获取流程模型详情", notes = "获取流程模型详情")
    @RequestMapping(value = "match/{id}/details", method = RequestMethod.POST)
    @ResponseBody
    public EntityResponse<ProcessModel> modelDetail(@PathVariable("id") String id) {
        // When AmsUtils.isNull reports the id as absent, the manager is not called and an entity
        // response with a null body is returned.
        if(AmsUtils.isNull(id)){
            return EntityResponse.build(null);
        }        
        ProcessModel model = processManager.modelDetail(id);
        return EntityResponse.build(model);
    }
    
	/**
	 * 删除流程模型
	 * @param id               流程模型id
	 * @return 简单应答
	 */
	@ApiOperation(value = "删除流程模型", notes = "删除流程模型")
	@RequestMapping(value = "{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteModel(@PathVariable("id") String id) {
		processManager.deleteModel(id);
		return Response.buildSucc();
	}
	

	/**
	 * 发布流程模型
	 * @param id               流程模型id
	 * @return 简单应答
	 * @throws Exception 
	 */
	@ApiOperation(value = "发布流程模型", notes = "发布流程模型")
	@RequestMapping(value = "{id}/deployment", method = RequestMethod.POST)
	@ResponseBody
	public Response deploy(@PathVariable("id") String id) throws Exception {
		processManager.deploy(id);
		return Response.buildSucc();
	}
	
	/**
	 * 导出流程模型
	 * @param id               流程模型id
	 * @return 导出文件路径
	 * @throws Exception 
	 */
	@ApiOperation(value = "导出流程模型", notes = "导出流程模型")
	@RequestMapping(value = "{id}/export", method = RequestMethod.POST)
	@ResponseBody
	public Response export(@PathVariable("id") String id) throws Exception {
		String filePath = processManager.export(id);
		// The declared return type is Response, so the EntityResponse carrying the export file
		// path is returned as that supertype.
		return EntityResponse.build(filePath);
	}
	
	/**
	 * 导入流程设计图
	 * @return 简单应答
	 */
	@ApiOperation(value = "导入流程模型", notes = "导入流程模型")
	@RequestMapping(value = "import", method = RequestMethod.POST)
	@ResponseBody
	public Response importModel(@RequestParam("bpmnfile") MultipartFile bpmnFile) throws Exception {
		// The original name is passed unchanged to importModel below; only the on-disk temp file
		// name is reduced to its last path segment.
		String orgFileName = bpmnFile.getOriginalFilename();
		// 只取文件名，防止路径穿越到临时目录之外
		File tmpBpmnFile = new File(SysBaseDefine.SYS_FILE_TMP_PATH, new File(orgFileName).getName());
		// 临时目录不存在时先创建
		tmpBpmnFile.getParentFile().mkdirs();
		// An empty upload is never written to disk; AmsAssert.fail is called with the empty-file
		// message instead.
		if (!bpmnFile.isEmpty()) {
			bpmnFile.transferTo(tmpBpmnFile);
		} else {
			AmsAssert.fail("导入文件不能为空");
		}
		processManager.importModel(orgFileName, tmpBpmnFile.getPath());
		return Response.buildSucc();
	}
}
