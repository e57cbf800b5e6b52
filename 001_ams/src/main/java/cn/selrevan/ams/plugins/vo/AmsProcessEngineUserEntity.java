/*
 * Camunda user entity that also carries the AMS user record key and the role codes used as the
 * user's group IDs.
 */
package cn.selrevan.ams.plugins.vo;

import java.util.List;

import org.camunda.bpm.engine.impl.persistence.entity.UserEntity;

/**
 * 流程引擎用户, 由AMS用户信息转换而来
 */
public class AmsProcessEngineUserEntity extends UserEntity {

    private static final long serialVersionUID = 1L;

    /**
     * AMS用户表主键
     */
    private String tableId;

    /**
     * 用户所属的组(角色代码)
     */
    private List<String> groupId;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public List<String> getGroupId() {
        return groupId;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getGroupId.
     */
    public void setGroupId(List<String> groupId) {
        this.groupId = groupId;
    }
}
