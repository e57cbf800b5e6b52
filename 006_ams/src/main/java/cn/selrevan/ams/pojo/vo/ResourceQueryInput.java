/*
 * Serializable input that carries a single optional resource-type filter for resource queries.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 资源(菜单)查询入参
 */
public class ResourceQueryInput implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 为空时查询全部类型
     */
    @ApiModelProperty("资源类型")
    private String resourceType;

    /**
     * Returns the raw value; an empty string is not turned into null here.
     */
    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
