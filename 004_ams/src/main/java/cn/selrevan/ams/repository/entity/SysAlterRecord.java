/*
 * Serializable entity type that declares no fields besides its serialVersionUID.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 变更记录(SysAlterRecordMapper的类型参数)
 */
public class SysAlterRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
