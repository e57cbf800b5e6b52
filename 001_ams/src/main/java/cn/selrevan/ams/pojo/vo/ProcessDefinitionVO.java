/*
 * Describes a deployed process definition for display and, per its own comment, serves as query
 * input; its fields mirror those queryProcessDefinition reads from a ProcessDefinition filter,
 * apart from resourceName.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 已部署流程定义信息, 也用作查询条件
 */
public class ProcessDefinitionVO {

    /**
     * Engine definition ID, distinct from key: one key has one ID per deployed version.
     */
    @ApiModelProperty("流程定义ID")
    private String id;
    @ApiModelProperty("流程定义key")
    private String key;
    @ApiModelProperty("流程名称")
    private String name;
    /**
     * Boxed, so it may be null; the engine filter in WrokflowDefinitionService applies a version
     * only when it is greater than 0.
     */
    @ApiModelProperty("流程版本")
    private Integer version;
    @ApiModelProperty("部署ID")
    private String deploymentId;
    /**
     * Not used as a filter by queryProcessDefinition.
     */
    @ApiModelProperty("资源名称")
    private String resourceName;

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

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
