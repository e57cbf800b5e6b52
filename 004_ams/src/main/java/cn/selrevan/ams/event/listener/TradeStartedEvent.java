/*
 * An application event that carries a list of SysTradeConsole records for its listeners; the
 * one-argument constructor leaves that list null.
 */
package cn.selrevan.ams.event.listener;

import cn.selrevan.ams.repository.entity.SysTradeConsole;

import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * 交易启动的事件
 */
public class TradeStartedEvent extends ApplicationEvent {
    private List<SysTradeConsole> tradeConsoles;

    //这里必须增加一个构造参数
    public TradeStartedEvent(Object source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }

    public TradeStartedEvent(Object source, List<SysTradeConsole> tradeConsoles) {
        super(source);
        // The list is kept by reference, so later changes the publisher makes to it are visible to
        // listeners.
        this.tradeConsoles=tradeConsoles;
    }

    public List<SysTradeConsole> getTradeConsoles() {
        return tradeConsoles;
    }
}
