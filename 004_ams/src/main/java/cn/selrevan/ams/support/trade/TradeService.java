/*
 * Maps trade codes to bean methods and runs them, either on this node or across the cluster. When
 * the context refresh event arrives, it scans beans annotated with Interaction or HandleService
 * for Trader methods and builds the tradeIndex map. execute looks a code up in that map and
 * invokes the method reflectively, and every other entry point builds on it. executeTrade converts
 * the result, the cluster methods dispatch through ClusterRpcManager, and executeLocal pins the
 * thread's TradeNode to SELF for the duration of the call. Lookups made before the refresh see an
 * empty index.
 */
package cn.selrevan.ams.support.trade;

import cn.selrevan.ams.bootconfig.AmsProperties;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.annotation.HandleService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcManager;
import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsIpUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

/**
 * 交易服务: 按交易码找到交易方法(@Interaction/@HandleService类中的@Trader方法)并执行,
 * 以及集群广播、分片、指定节点执行
 */
@Service
public class TradeService implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(TradeService.class);

    /**
     * 交易码 -> 交易(代理后的bean及其方法), 容器刷新完成后建立
     */
    private volatile Map<String, TradeMethod> tradeIndex = new HashMap<String, TradeMethod>();

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static TradeService getInstance() {
        return AppContext.getBean(TradeService.class);
    }

    /**
     * 容器刷新完成后建立交易索引
     */
    @EventListener
    public void onContextRefreshed(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        // Refresh events from other contexts, such as a child context, also reach this listener,
        // but only this bean's own context builds the index.
        if (context != applicationContext) {
            return;
        }
        Map<String, TradeMethod> index = new HashMap<String, TradeMethod>();
        // A bean carrying both annotations keeps a single entry because both maps are keyed by
        // bean name. Insertion order decides which bean wins a duplicate trade code.
        Map<String, Object> beans = new LinkedHashMap<String, Object>(context.getBeansWithAnnotation(Interaction.class));
        beans.putAll(context.getBeansWithAnnotation(HandleService.class));
        for (Object bean : beans.values()) {
            // The target class is scanned so that annotations on the real class are found behind a
            // proxy. getUniqueDeclaredMethods includes inherited methods and drops overridden
            // duplicates.
            for (Method method : ReflectionUtils.getUniqueDeclaredMethods(AopUtils.getTargetClass(bean))) {
                Trader trader = AnnotationUtils.findAnnotation(method, Trader.class);
                if (null == trader) {
                    continue;
                }
                // Maps the target-class method onto the proxy class, so a later invoke on the bean
                // goes through the proxy and its advice rather than straight to the target.
                Method invocable = AopUtils.selectInvocableMethod(method, bean.getClass());
                // The first method registered for a code keeps it; later ones are only logged.
                if (index.containsKey(trader.tradeCode())) {
                    logger.warn("交易码[{}]重复定义,忽略[{}]", trader.tradeCode(), method);
                    continue;
                }
                index.put(trader.tradeCode(), new TradeMethod(bean, invocable));
            }
        }
        tradeIndex = index;
        logger.info("已登记交易[{}]个", index.size());
    }

    /**
     * 交易码是否存在
     */
    public static boolean isExistTrade(String tradeCode) {
        return getInstance().tradeIndex.containsKey(tradeCode);
    }

    /**
     * 在本节点执行交易(经过交易层)
     *
     * @param tradeCode 交易码
     * @param input     null-无参数, Object[]-按数组展开为参数, 其它-作为唯一参数
     * @return 交易返回值
     */
    public static Object execute(String tradeCode, Object input) {
        TradeMethod trade = getInstance().tradeIndex.get(tradeCode);
        if (null == trade) {
            ExceptionUtil.throwAppException("交易[" + tradeCode + "]不存在");
        }
        Object[] args;
        // With null input the method receives nulls for every parameter; for example, a (String,
        // Integer) method gets {null, null}.
        if (null == input) {
            args = new Object[trade.method.getParameterCount()];
        } else if (input instanceof Object[]) {
            args = (Object[]) input;
        } else {
            args = new Object[] {input};
        }
        try {
            // Lets the index hold non-public methods.
            ReflectionUtils.makeAccessible(trade.method);
            return trade.method.invoke(trade.bean, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the trade's own exception. Runtime
            // exceptions and errors are rethrown unchanged, and checked ones go through
            // ExceptionUtil.
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            ExceptionUtil.throwAppException(cause);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            ExceptionUtil.throwAppException(e);
        }
        return null;
    }

    /**
     * 在本节点执行交易; 返回值为普通对象时转为属性Map(键为属性名)
     */
    public Object executeTrade(String tradeCode, Object input) {
        Object result = execute(tradeCode, input);
        // Null, maps, collections, simple values and arrays pass through unchanged. Anything else
        // is treated as a bean.
        if (null == result || result instanceof Map || result instanceof Collection
                || BeanUtils.isSimpleValueType(result.getClass()) || result.getClass().isArray()) {
            return result;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Each readable property except getClass becomes an entry; for example, a bean with
        // getName() "a" and getAge() 3 yields {name=a, age=3}.
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(result.getClass())) {
            if (null != pd.getReadMethod() && !"class".equals(pd.getName())) {
                map.put(pd.getName(), ReflectionUtils.invokeMethod(pd.getReadMethod(), result));
            }
        }
        return map;
    }

    /**
     * 集群内所有节点执行无参交易
     */
    public List executeTradeForCluster(String tradeCode) {
        return executeTradeForCluster(tradeCode, null);
    }

    /**
     * 集群内所有节点执行交易, 返回各节点的返回值; 未启用集群时不执行, 返回空列表
     */
    public List executeTradeForCluster(String tradeCode, Object input) {
        List<Object> rtList = new ArrayList<Object>();
        if (!ClusterManager.enableCluster()) {
            logger.info("未启用集群,交易[{}]不执行", tradeCode);
            return rtList;
        }
        // One response per cluster member. The first response carrying an exception aborts the
        // loop through ExceptionUtil, so no partial list is returned.
        RspList<Object> responses = ClusterRpcManager.getInstance().rpcExecuteTradeForAll(tradeCode, input);
        for (Rsp<Object> response : responses) {
            if (response.hasException()) {
                ExceptionUtil.throwAppException(response.getException());
            }
            rtList.add(response.getValue());
        }
        return rtList;
    }

    /**
     * 分片执行交易: 集群内按节点数均分后轮询下发; 未启用集群时在本节点执行全部数据
     */
    public List executeTradeForPartition(String tradeCode, List<? extends PartitionItem> inputList) {
        if (ClusterManager.enableCluster()) {
            int members = ClusterManager.getInstance().getClusterRpcView().getMembers().size();
            // Ceiling division spreads the items over the members; for example, 10 items on 3
            // members gives (10+2)/3 = 4 per partition. The minimum of 1 covers an empty list,
            // where (0+2)/3 = 0.
            int partitionSize = Math.max(1, (inputList.size() + members - 1) / members);
            return ClusterRpcManager.getInstance().partitionExecuteTrade(tradeCode, partitionSize, inputList);
        }
        // Without a cluster, the whole list is passed as one argument. A List result is flattened
        // into rtList, another non-null result becomes its only element, and null gives an empty
        // list.
        Object result = executeLocal(tradeCode, inputList);
        List<Object> rtList = new ArrayList<Object>();
        if (result instanceof List) {
            rtList.addAll((List<?>) result);
        } else if (null != result) {
            rtList.add(result);
        }
        return rtList;
    }

    /**
     * 在指定IP的节点执行交易; ams.cluster.assign-nodes中配置了该交易码时以配置的IP为准;
     * IP为空时为本节点; 未启用集群时在本节点执行
     */
    public Object executeTradeForAssign(String nodeIp, String tradeCode, Object[] args) {
        if (!ClusterManager.enableCluster()) {
            // Here the args array is spread into the method parameters by execute.
            return executeLocal(tradeCode, args);
        }
        // An IP configured for this trade code overrides nodeIp. If neither is set, the local bind
        // IP from AmsIpUtils is used.
        String assignIp = AmsProperties.getInstance().getCluster().getAssignNodes().get(tradeCode);
        String ip = AmsUtils.isNotNull(assignIp) ? assignIp : nodeIp;
        ip = AmsUtils.isNull(ip) ? AmsIpUtils.getLocaIp() : ip;
        return ClusterRpcManager.getInstance().rpcExecuteTradeForAddress(
                ClusterManager.getInstance().getClusterRpcView().getAssignMembers(ip), tradeCode, args);
    }

    /**
     * 以本节点方式执行交易(不再分发), 结束后恢复原交易节点
     */
    private Object executeLocal(String tradeCode, Object input) {
        // The previous node is saved so that nested calls restore it; the finally block puts it
        // back even when execute throws. Restoring null removes the thread value.
        TradeNode before = TradeUtil.getTradeNode();
        TradeUtil.setTradeNode(TradeNode.SELF);
        try {
            return execute(tradeCode, input);
        } finally {
            TradeUtil.setTradeNode(before);
        }
    }

    /**
     * 交易方法: 代理后的bean及可在其上调用的方法
     */
    private static class TradeMethod {
        private final Object bean;
        private final Method method;

        TradeMethod(Object bean, Method method) {
            this.bean = bean;
            this.method = method;
        }
    }
}
