/*
 * Carries a process instance ID and a reason, the same pair of arguments that revokeProcess,
 * deleteTodoWork and deleteDownWork take.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 流程实例管理参数
 */
public class FlowManageInput {

    @ApiModelProperty("流程实例ID")
    private String procInstId;
    @ApiModelProperty("原因")
    private String reason;

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
