/*
 * Trade filter that decides where a trade runs: on every cluster node, across partitions, on one
 * assigned node, or locally through the rest of the chain. The first three modes return the
 * TradeService result without calling the remaining filters.
 */
package cn.selrevan.ams.support.trade.filter;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.annotation.TradeFilter;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.support.trade.TradeUtil;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 集群调用/分区调用执行层
 *
 */
@TradeFilter(priority = -99)
public class ClusterExecuteFilter implements TradeLayerFilter {
    private static final Logger logger = LoggerFactory.getLogger(ClusterExecuteFilter.class);

    /**
     * Looks up the Spring-managed instance through AppContext rather than creating one.
     */
    public static ClusterExecuteFilter getInstance() {
        return AppContext.getBean(ClusterExecuteFilter.class);
    }

    @Override
    public Object doFilter(TradeFilterChain filterChain) throws Throwable {

        ProceedingJoinPoint joinPoint = filterChain.getJoinPoint();
        Trader trader = filterChain.getTraderAnnotation();

        // A non-null value from TradeUtil overrides the annotation's tradeNode for this call.
        TradeNode tradeNode =   null!=TradeUtil.getTradeNode()? TradeUtil.getTradeNode() :trader.tradeNode();

        if(TradeNode.ALL==tradeNode) {
            //未启用集群时不执行
            if (!ClusterManager.enableCluster()){
                // Returning null here also skips the remaining filters, so the trade does nothing
                // when clustering is off.
                return null;
            }
            if(joinPoint.getArgs().length > 1){
                ExceptionUtil.throwAppException("集群调用时只允许单参数");
            }
            // Zero arguments are sent as null, and a single argument is sent as it is. The result
            // is a list with one element per node.
            return TradeService.getInstance().executeTradeForCluster(trader.tradeCode(), joinPoint.getArgs().length == 0 ? null : joinPoint.getArgs()[0]);

        }else if(TradeNode.PARTITION==tradeNode) {
            if(joinPoint.getArgs().length != 1 || !(joinPoint.getArgs()[0] instanceof List)){
                ExceptionUtil.throwAppException("分布式调用时参数只允许一个且为集合类型");
            }
            // The element type is not checked here; the list is passed on as PartitionItem values.
            List<? extends PartitionItem> inputList = (List<? extends PartitionItem>) joinPoint.getArgs()[0];
            return TradeService.getInstance().executeTradeForPartition(trader.tradeCode(), inputList);

        }else if(TradeNode.ASSIGN==tradeNode) {
            String nodeIp = trader.nodeIp();
            // The node address comes only from the annotation, and every argument is sent as an
            // array.
            return TradeService.getInstance().executeTradeForAssign(nodeIp,trader.tradeCode(),joinPoint.getArgs());
        }else{
            return filterChain.doFilter(filterChain);
        }

    }
}
