/*
 * Input for creating a process model: a process number, a display name and a metadata string, each
 * optional as far as this class goes, since no field is checked or defaulted here.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 新建流程模型参数
 */
public class CreateModelVO {

    /**
     * Named like the key of WorkflowDesignInfo, which WorkflowDesignInfoExample filters on column
     * model_key.
     */
    @ApiModelProperty("流程编号")
    private String modelKey;
    @ApiModelProperty("流程名称")
    private String modelName;
    @ApiModelProperty("流程模型元数据")
    private String metaInfo;

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }
}
