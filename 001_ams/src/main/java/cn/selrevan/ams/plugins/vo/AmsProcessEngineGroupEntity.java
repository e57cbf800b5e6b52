/*
 * Camunda group entity that also carries the primary key of the AMS role record it was converted
 * from.
 */
package cn.selrevan.ams.plugins.vo;

import org.camunda.bpm.engine.impl.persistence.entity.GroupEntity;

/**
 * 流程引擎用户组, 由AMS角色信息转换而来
 */
public class AmsProcessEngineGroupEntity extends GroupEntity {

    private static final long serialVersionUID = 1L;

    /**
     * AMS角色表主键
     */
    private String tableId;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
}
