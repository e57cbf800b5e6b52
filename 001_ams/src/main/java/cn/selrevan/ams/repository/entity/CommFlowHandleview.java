/*
 * Row of comm_flow_handleview linking a process definition key and a task definition key to the
 * address of the page used to handle that task. WrokflowConfigService.queryHandleView reads it by
 * matching both keys.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 流程任务办理页面配置(comm_flow_handleview)
 */
public class CommFlowHandleview implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 流程定义key */
    private String processDefKey;

    /** 任务定义key */
    private String taskDefKey;

    /** 办理页面地址 */
    private String handleView;

    /**
     * Primary key; queryHandleView does not use it.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProcessDefKey() {
        return processDefKey;
    }

    public void setProcessDefKey(String processDefKey) {
        this.processDefKey = processDefKey;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public void setTaskDefKey(String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    /**
     * When several rows share both keys, queryHandleView returns only the first row's value.
     */
    public String getHandleView() {
        return handleView;
    }

    public void setHandleView(String handleView) {
        this.handleView = handleView;
    }
}
