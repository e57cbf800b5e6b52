/*
 * Query conditions for pending tasks, with paging from PageQuery. WrokflowTaskService.queryRuTask
 * passes the whole object to WorkflowTaskMapper.selectRuTask together with a list parsed from
 * candidateGroup.
 */
package cn.selrevan.ams.pojo.vo;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

import io.swagger.annotations.ApiModelProperty;

/**
 * 待办任务查询条件
 * candidateGroup为逗号分隔的角色代码, 可带单引号, 如 'r1', 'r2'
 */
public class RunTaskQueryVO extends PageQuery {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("办理人")
    private String assignee;
    /**
     * queryRuTask splits this on commas, trims each part, strips one pair of surrounding single
     * quotes when the part is longer than one character and drops empty parts; for example "'r1',
     * 'r2', ''" becomes [r1, r2].
     */
    @ApiModelProperty("候选组(角色代码)")
    private String candidateGroup;
    /**
     * Boxed, so null is possible and means no value was given.
     */
    @ApiModelProperty("挂起状态(1-激活 2-挂起)")
    private Integer suspensionState;
    @ApiModelProperty("流程实例ID")
    private String procInstId;
    /**
     * The definition key, not the versioned definition ID that RunTaskVO.procDefId holds.
     */
    @ApiModelProperty("流程定义key")
    private String procDefKey;
    @ApiModelProperty("业务key")
    private String businessKey;

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getCandidateGroup() {
        return candidateGroup;
    }

    public void setCandidateGroup(String candidateGroup) {
        this.candidateGroup = candidateGroup;
    }

    public Integer getSuspensionState() {
        return suspensionState;
    }

    public void setSuspensionState(Integer suspensionState) {
        this.suspensionState = suspensionState;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public void setProcDefKey(String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }
}
