/*
 * Result of WrokflowTaskService.getHighlightNode, holding three sets of BPMN element IDs:
 * activities with an end time, sequence flows whose source and target both have activity records,
 * and the instance's active activities, which stay empty once the instance has ended.
 */
package cn.selrevan.ams.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

/**
 * 流程图高亮信息
 */
public class ActivitiHighLineDTO {

    @ApiModelProperty("已完成的节点ID")
    private Set<String> highPoint;
    @ApiModelProperty("已经过的连线ID")
    private Set<String> highLine;
    @ApiModelProperty("当前待办的节点ID")
    private Set<String> waitingToDo;

    public Set<String> getHighPoint() {
        return highPoint;
    }

    public void setHighPoint(Set<String> highPoint) {
        this.highPoint = highPoint;
    }

    public Set<String> getHighLine() {
        return highLine;
    }

    public void setHighLine(Set<String> highLine) {
        this.highLine = highLine;
    }

    public Set<String> getWaitingToDo() {
        return waitingToDo;
    }

    public void setWaitingToDo(Set<String> waitingToDo) {
        this.waitingToDo = waitingToDo;
    }
}
