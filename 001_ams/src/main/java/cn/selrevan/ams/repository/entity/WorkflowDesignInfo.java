/*
 * Persistent record of a process design in workflow_design_info: key, name and version, the
 * deployment ID once published, metadata, the BPMN model bytes and two timestamps. It implements
 * Serializable so it can be serialized whole, including the model bytes.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程设计信息(workflow_design_info)
 */
public class WorkflowDesignInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键, 新增时由数据库生成 */
    private Integer id;

    /** 流程编号(列 model_key) */
    private String key;

    /** 流程名称 */
    private String name;

    /** 版本号 */
    private Integer version;

    /** 发布后的部署ID */
    private String deploymentId;

    /** 模型元数据 */
    private String metaInfo;

    /** BPMN模型内容 */
    private byte[] resourceBytes;

    /** 创建时间 */
    private Date createTime;

    /** 最后修改时间 */
    private Date lastUpdateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public String getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }

    public byte[] getResourceBytes() {
        return resourceBytes;
    }

    public void setResourceBytes(byte[] resourceBytes) {
        this.resourceBytes = resourceBytes;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
