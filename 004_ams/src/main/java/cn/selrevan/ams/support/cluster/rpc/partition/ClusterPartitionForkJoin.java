/*
 * Sends a list of items through cluster RPC in chunks of at most partitionSize, as a fork/join
 * task whose result is all responses in list order. compute halves the list until a piece fits,
 * then sends that piece with the trade code to one member chosen by the cluster view. It flattens
 * the reply into a list. A failed call is retried as a new task that carries a higher failure
 * count, and the results of the pieces are joined left before right.
 */
package cn.selrevan.ams.support.cluster.rpc.partition;

import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcManager;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 大数据集分片任务下发功能, 递归将任务下发至通道采用fork/join模式对分片后任务进行数据集切分下发
 * 切分方法采用二分法
 *
 */
public class ClusterPartitionForkJoin extends RecursiveTask<List<Object>>{
	private static final Logger logger = LoggerFactory.getLogger(ClusterPartitionForkJoin.class);
	
	private static final long serialVersionUID = 1L;
	//对PartitionItem的扩展list
	private List<? extends PartitionItem> partitionList;
	//交易码
	private String tradeCode;
	//分片大小
	private Integer partitionSize;
	//本分片已失败的调用次数
	private int failures = 0;
	
	public ClusterPartitionForkJoin(String tradeCode, Integer partitionSize, List<? extends PartitionItem> partitionList) {
		this.tradeCode = tradeCode;
		this.partitionSize = partitionSize;
		this.partitionList = partitionList;
	}
	
	@Override
	protected List<Object> compute() {
		List<Object> outputValue = new ArrayList<Object>();
		
		// An empty list makes no call and yields an empty result; partitionSize must be at least 1
		// for the halving to reach a piece that is sent.
		int listSize = partitionList.size();
		if(listSize == 0) {
			return outputValue;
		}else if (listSize <= partitionSize) {//分片任务分配
			Address address =  ClusterManager.getInstance().getClusterRpcView().getRoundMembers();//轮询算法负载均衡
			Boolean succFlag = true;
			Object response = null;
			try {
				response = ClusterRpcManager.getInstance().rpcExecuteTradeForAddress(address, tradeCode, partitionList);
			}catch(Exception e) {
				succFlag = false;
				logger.error("调用错误重新分配处理", e);
				// 调用失败后将同一分片重新提交, 由轮询分配到下一个节点; 各节点均已失败时不再提交
				if (failures + 1 >= ClusterManager.getInstance().getClusterRpcView().getMembers().size()) {
					// The limit is the member count. With 3 members, failures 0 and 1 lead to new
					// tasks holding 1 and 2, and the third failure (2+1 >= 3) throws, so a piece
					// is tried at most once per member.
					ExceptionUtil.throwAppException("分片在集群各节点执行均失败", e);
				}
				// The retry is a fresh task on the same list; its joined result replaces the
				// failed response, and an exception it throws comes out of join.
				ClusterPartitionForkJoin errorPartition = new ClusterPartitionForkJoin(tradeCode, partitionSize, partitionList);
				errorPartition.failures = failures + 1;
				errorPartition.fork();
				response = errorPartition.join();
			}finally {
				logger.info("\n分片执行节点为[{}],分片条数[{}],返回结果[{}]",address.toString(),listSize,succFlag);
			}
			
			// A null reply becomes an empty list; a List reply is flattened into the result and
			// any other object is added as a single element.
			if(null == response) {
				return new ArrayList<Object>();
			}else {
				List<Object> returnList = new ArrayList<Object>();
				if(response instanceof List) {
					returnList.addAll((List<?>)response);
				}else {
					returnList.add(response);
				}
				return returnList;
			}
		}else {
			//二分切割
			int middle = listSize/2;
			// Halves are copied into new lists rather than kept as subList views. Example: 5 items
			// with partitionSize 2 split 2 | 3, and the 3 splits again 1 | 2, giving three calls.
			List leftList = new ArrayList();
			leftList.addAll(partitionList.subList(0, middle));
			ClusterPartitionForkJoin left = new ClusterPartitionForkJoin(tradeCode, partitionSize, leftList);
			
			List rightList = new ArrayList();
			rightList.addAll(partitionList.subList(middle, listSize));
			//递归的二分完成任务拆分
			ClusterPartitionForkJoin right = new ClusterPartitionForkJoin(tradeCode, partitionSize, rightList);
			
			left.fork();
			right.fork();
			
			// Joining left first and appending right keeps the results in the input order of the
			// pieces.
			List<Object> leftValue = left.join();
			List<Object> rightValue = right.join();
			outputValue.addAll(leftValue);
			outputValue.addAll(rightValue);
		}
		
		return outputValue;
	}
}
