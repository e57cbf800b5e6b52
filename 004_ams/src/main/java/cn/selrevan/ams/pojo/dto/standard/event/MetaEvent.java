/*
 * Abstract data-change event; each subclass must supply its topic string.
 */
package cn.selrevan.ams.pojo.dto.standard.event;

/**
 * 系统底层的数据变更事件对象
 */
public abstract class MetaEvent extends Event {

    private static final long serialVersionUID = 1L;

    public abstract String getTopic();
}
