/*
 * Holds one process design's fields as plain strings, each described for Swagger.
 * ProcessDesignerService.uploadModel reads name, version and resourceString from it. The service's
 * list and detail methods fill it from stored design rows through its convertor.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 流程模型信息
 */
public class ProcessModel {
	
	@ApiModelProperty("流程ID")
	private String id;
	@ApiModelProperty("流程编号")
	private String key;
	/**
	 * uploadModel uses this name as the key until a process element's id attribute replaces it.
	 */
	@ApiModelProperty("流程名称")
	private String name;
	/**
	 * uploadModel uses this value only when no process element carries a versionTag.
	 */
	@ApiModelProperty("流程版本")
	private String version;
	/**
	 * uploadModel parses this as UTF-8 BPMN XML and also stores its bytes as the design's
	 * resource.
	 */
	@ApiModelProperty("流程模型字符串")
	private String resourceString;
	@ApiModelProperty("最后修改时间")
	private String lastUpdateTime;
	
	@ApiModelProperty("部署ID")
	private String deploymentId;
	@ApiModelProperty("流程模型元数据")
	private String metaInfo;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMetaInfo() {
		return metaInfo;
	}
	public void setMetaInfo(String metaInfo) {
		this.metaInfo = metaInfo;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getResourceString() {
		return resourceString;
	}
	public void setResourceString(String resourceString) {
		this.resourceString = resourceString;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public String getDeploymentId() {
		return deploymentId;
	}
	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	
}
