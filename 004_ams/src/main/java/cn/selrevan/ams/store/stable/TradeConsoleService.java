/*
 * Keeps one StableControl per trade code, built from the flow-control table, for TradeAspect to
 * apply before each trade. loadServerConsole reads all rows, builds a fresh map and swaps it in
 * through a volatile field. It then publishes a TradeStartedEvent carrying the rows. get only
 * reads the current map, so a lookup never sees a half-built one.
 */
package cn.selrevan.ams.store.stable;

import cn.selrevan.ams.event.listener.TradeStartedEvent;
import cn.selrevan.ams.repository.dao.SysTradeConsoleDAO;
import cn.selrevan.ams.repository.entity.SysTradeConsole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * 交易流控服务: 按sys_trade_console配置为每个交易码建立流量/并发控制
 */
@Service
public class TradeConsoleService {

    private static final Logger logger = LoggerFactory.getLogger(TradeConsoleService.class);

    @Autowired
    private SysTradeConsoleDAO sysTradeConsoleDAO;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * 交易码 -> 交易控制, 每次加载整体替换; 进行中的交易在其取得的控制对象上释放
     */
    private volatile Map<String, StableControl> stableControls = new HashMap<String, StableControl>();

    /**
     * 加载交易控制配置, 可重复调用
     */
    public void loadServerConsole() {
        List<SysTradeConsole> consoles = sysTradeConsoleDAO.selectAll();
        Map<String, StableControl> controls = new HashMap<String, StableControl>();
        for (SysTradeConsole console : consoles) {
            StableControl stableControl = new StableControl();
            stableControl.setSysServerConsole(console);
            stableControl.setTradeCode(console.getTradeCode());
            // A duplicate trade code overwrites the earlier row's control. The value stored is
            // whatever synInstance returns.
            controls.put(console.getTradeCode(), stableControl.synInstance());
        }
        stableControls = controls;
        logger.info("已加载交易控制[{}]条", controls.size());
        eventPublisher.publishEvent(new TradeStartedEvent(this, consoles));
    }

    /**
     * 交易码对应的交易控制, 未配置时为null
     */
    public StableControl get(String tradeCode) {
        // Returns null for codes missing from the table, and for every code before the first load;
        // TradeAspect then runs the trade without flow control.
        return stableControls.get(tradeCode);
    }
}
