/*
 * Runs trades on other cluster nodes through the RpcDispatcher held by ClusterManager's view. As
 * the dispatcher's membership listener, it also keeps that view's member list current. Broadcast
 * and single-node calls both invoke executeTrade(String, Object) remotely and wait for all replies
 * for up to 600000 ms. They print failures and rethrow them through ExceptionUtil. Partitioned
 * execution submits a ClusterPartitionForkJoin task over the input list to the view's
 * ForkJoinPool. Every method reads ClusterManager's view, so startCluster must have run first.
 */
package cn.selrevan.ams.support.cluster.rpc;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.cluster.rpc.partition.ClusterPartitionForkJoin;
import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ForkJoinTask;

import org.jgroups.Address;
import org.jgroups.MembershipListener;
import org.jgroups.View;
import org.jgroups.blocks.MethodCall;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.blocks.ResponseMode;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于RPC调用、非集中事务
 * 使用RPC将交易分发到集群中其它节点
 */
@Component
public class ClusterRpcManager implements MembershipListener {
	
    private static final Logger logger = LoggerFactory.getLogger(ClusterRpcManager.class);
    
    @Autowired
    private ClusterManager clusterManager;
    
	public static ClusterRpcManager getInstance(){
		logger.debug("Instance ClusterRpcManager");
		return AppContext.getBean(ClusterRpcManager.class);
	}

    
    /**
     * 分区并行执行交易
     * @param partitionSize	分区大小
     * @param tradeCode		交易码
     * @param inputList		输入列表
     * @return
     */
    public List partitionExecuteTrade(String tradeCode, Integer partitionSize, List<? extends PartitionItem> inputList) {
        // Blocks until the fork-join task finishes; a null result gives null, and an exception is
        // printed then rethrown as an application exception, so the empty list below is reached
        // only if that rethrow returns normally.
        try {
            ForkJoinTask<List<Object>> forkJoinTask = clusterManager.getClusterRpcView().getForkJoinPool()
                    .submit(new ClusterPartitionForkJoin(tradeCode, partitionSize, inputList));
            if (null == forkJoinTask || null == forkJoinTask.get()) {
                return null;
            }
            List<Object> returnList = forkJoinTask.get();  //接收并返回执行完毕的数据
            return returnList;
        } catch (Exception e) {
            ExceptionUtil.printStackTrace(e);
            ExceptionUtil.throwAppException(e);
        }
        return new ArrayList<>();
    }

    /**
     * rpc广播调用交易
     * @param tradeCode
     * @param inputBean
     * @return
     */
    public RspList<Object> rpcExecuteTradeForAll(String tradeCode, Object inputBean){
    	// Name and parameter types must match ClusterRpcService.executeTrade(String, Object), or
    	// the dispatcher cannot find the target method.
    	MethodCall methodCall = new MethodCall("executeTrade", new Object[] {tradeCode, inputBean}, new Class[] {String.class,Object.class});
        // GET_ALL waits for a reply from every addressed member, for at most 600000 ms (ten
        // minutes).
        RequestOptions requestOptions = new RequestOptions(ResponseMode.GET_ALL, 600000L);
        RspList<Object> responses = null;
        
        RpcDispatcher rpcDispatcher = clusterManager.getClusterRpcView().getRpcDispatcher();
        AmsAssert.notNull(rpcDispatcher, "集群调用[rpcDispatcher]不能为空");
        try {
			//集群广播
			responses = rpcDispatcher.callRemoteMethods(null, methodCall, requestOptions);
		} catch (Exception e) {
            ExceptionUtil.printStackTrace(e);
            ExceptionUtil.throwAppException(e);
		}
		//返回值处理
        if(null != responses){
	        for (Iterator iterator = responses.iterator(); iterator.hasNext();) {
	            Rsp<Object> response = (Rsp<Object>)iterator.next();
	            Object returnValue = response.getValue();
	            // Success needs both a received reply and no exception; a reply that never
	            // arrived, such as after a timeout, is logged without an exception.
	            if (response.wasReceived() && !response.hasException()) {
	                logger.info("\n调用节点[{}]成功，返回值为[{}]", response.getSender(), returnValue);
	            } else {
	            	if(response.hasException()) {
	                    logger.error("\n调用节点["+response.getSender()+"]失败", response.getException());
	            	}else {
	                    logger.error("\n调用节点["+response.getSender()+"]失败");
	            	}
	            }
	        }
        }
        return responses;
   }
   
    /**
     * rpc指定地址调用
     * @param address
     * @param tradeCode
     * @param inputBean
     * @return
     */
    public Object rpcExecuteTradeForAddress(Address address, String tradeCode, Object inputBean){
    	// The address should come from the view's current members, e.g. via getRandomMembers,
    	// getRoundMembers or getAssignMembers.
    	AmsAssert.notNull(address, "调用节点地址不能为空");
    	MethodCall methodCall = new MethodCall("executeTrade", new Object[] {tradeCode, inputBean}, new Class[] {String.class,Object.class});
        RequestOptions requestOptions = new RequestOptions(ResponseMode.GET_ALL, 600000L);
        RpcDispatcher rpcDispatcher = clusterManager.getClusterRpcView().getRpcDispatcher();
        AmsAssert.notNull(rpcDispatcher, "集群调用[rpcDispatcher]不能为空");
        Object response = null;
        try {
			//集群内指定节点
			response = rpcDispatcher.callRemoteMethod(address, methodCall, requestOptions);
		} catch (Exception e) {
            ExceptionUtil.printStackTrace(e);
            ExceptionUtil.throwAppException(e);
		}
		//返回值处理
        return response;
   }
   
	@Override
	public void viewAccepted(View new_view) {
		// Replacing the stored list makes the random, round-robin and by-IP lookups in
		// ClusterRpcView choose among the new view's members.
		List<Address> addresses = new_view.getMembers();
		clusterManager.getClusterRpcView().setMembers(addresses);
		StringBuilder sb = new StringBuilder(64);
		for(Address address : addresses){
			sb.append(address.toString() + ",");
		}
		// Removes the trailing comma; the length guard covers an empty member list.
		if(sb.length() > 0){sb.deleteCharAt(sb.length() - 1);}
		logger.info("\n集群[{}]视图变更，节点列表为[{}]",clusterManager.getClusterRpcView().getChannel().getClusterName(), sb.toString());
	}
	
	@Override
	public void suspect(Address suspectedMbr) {
		// A suspected member is only logged; actual membership changes arrive through
		// viewAccepted.
		logger.info( suspectedMbr.toString());
	}

	@Override
	public void block() {
		
	}

	@Override
	public void unblock() {
		
	}
}
