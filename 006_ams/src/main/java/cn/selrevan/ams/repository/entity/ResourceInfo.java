/*
 * Holds one resource row, linked into a tree by parentId with 0 at the root. It is a serializable
 * bean whose accessors read and write fields without checks, so any field, the id included, may be
 * null.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 资源(菜单/URL)信息(resource_info)
 */
public class ResourceInfo implements Serializable {

    /**
     * Kept fixed so the serialized form keeps this version number when fields change.
     */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 上级资源ID, 根为0 */
    private Integer parentId;

    /** 资源名称 */
    private String resourceName;

    /** 访问路径 */
    private String accessPath;

    /** 资源类型, URL或菜单类型 */
    private String resourceType;

    /** 状态: 01有效 */
    private String resourceStatus;

    /** 描述 */
    private String resourceDesc;

    /** 层级 */
    private Integer resourceGrade;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    /**
     * Nothing in this class keeps resourceGrade in step with parentId; a child's level is set on
     * its own.
     */
    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getAccessPath() {
        return accessPath;
    }

    /**
     * Stored exactly as given, with no trimming or normalising of the path.
     */
    public void setAccessPath(String accessPath) {
        this.accessPath = accessPath;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getResourceDesc() {
        return resourceDesc;
    }

    public void setResourceDesc(String resourceDesc) {
        this.resourceDesc = resourceDesc;
    }

    public Integer getResourceGrade() {
        return resourceGrade;
    }

    public void setResourceGrade(Integer resourceGrade) {
        this.resourceGrade = resourceGrade;
    }
}
