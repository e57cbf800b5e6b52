/*
 * Empty serializable base that marks event objects; it adds no fields.
 */
package cn.selrevan.ams.pojo.dto.standard.event;

import java.io.Serializable;

/**
 * 事件对象基类
 */
public abstract class Event implements Serializable {

    private static final long serialVersionUID = 1L;

}
