/*
 * Target of remote executeTrade calls: marks the trade node as SELF, then runs the trade locally
 * through TradeService and returns its result.
 */
package cn.selrevan.ams.support.cluster.rpc;

import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.support.trade.TradeUtil;

/**
 * RPC 调用服务端
 */
public class ClusterRpcService {
    
	public Object executeTrade(String tradeCode, Object inputBean) {
   	 	TradeUtil.setTradeNode(TradeNode.SELF);
        return TradeService.execute(tradeCode, inputBean);
    }
}
