/*
 * Holds one node's cluster state: channel, local address, current members, RPC dispatcher, cluster
 * name and a ForkJoinPool for partitioned trades. ClusterManager fills it when starting, and
 * ClusterRpcManager replaces the member list on view changes. Callers pick target nodes from that
 * list randomly, round-robin or by IP.
 */
package cn.selrevan.ams.support.cluster.rpc;

import cn.selrevan.ams.service.ParamManageService;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsCollectionUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ForkJoinPool;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.blocks.RpcDispatcher;

/**
 * 集群视图
 */
public class ClusterRpcView {
	
	private String viewId;
	
    private JChannel  channel;
    
    private Address   address;
    
    private List<Address> members;
    
    private RpcDispatcher rpcDispatcher;
    
    private ForkJoinPool forkJoinPool = null;
    
	private String clusterName;
	
	private Integer indexInt = 0;
    
    public ClusterRpcView() {
        // Pool parallelism comes from the "ForkJoinPoolSize" parameter; a non-numeric value makes
        // parseInt throw, and an unset one gives the default pool sized to available processors.
        String forkJoinPoolSize = ParamManageService.getInstance().getValueByName("ForkJoinPoolSize");
        if (AmsUtils.isNotNull(forkJoinPoolSize)) {
            forkJoinPool = new ForkJoinPool(Integer.parseInt(forkJoinPoolSize));
        } else {
            forkJoinPool = new ForkJoinPool();
        }
    }

    public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public JChannel getChannel() {
		return channel;
	}

	public void setChannel(JChannel channel) {
		this.channel = channel;
		// The address always follows the channel, but members are seeded with the local address
		// only when no list was set before.
		this.setAddress(channel.getAddress());
		if(null == members) {
			this.setMembers(AmsCollectionUtils.newArrayList(new Address[]{channel.getAddress()}));
		}
	}

	public Address getAddress() {
		return address;
	}
	
	/**
	 * 随机返回一个可用节点
	 * @return
	 */
	public Address getRandomMembers() {
		// Picks uniformly from the current members; an empty list makes nextInt throw
		// IllegalArgumentException.
		Integer randomInt = new Random().nextInt(members.size());
		return members.get(randomInt);
	}
	
	/**
	 * 轮询返回一个可用节点; 分片任务并行调用, 故加同步
	 * @return
	 */
	public synchronized Address getRoundMembers() {
		// The index moves before it is read, so with 3 members successive calls return 1, 2, 0, 1,
		// and so on. The ">=" reset also recovers when a view change shrinks the list.
		this.indexInt++;
		if(this.indexInt >= members.size()) {
			this.indexInt = 0;
		}
		return members.get(this.indexInt);
	}
	
	/**
	 * 根据指定节点IP返回一个可用节点
	 * @return
	 */
	public Address getAssignMembers(String nodeIp) {
		for(Address member : members) {
			//节点名为"Node-"加绑定IP
			if(member.toString().equals("Node-" + nodeIp)) {
				return member;
			}
		}
		// Throws an application exception when no member matches; the null return is reached only
		// if that call returns normally.
		ExceptionUtil.throwAppException("集群成员中不包含IP为["+nodeIp+"]的可用节点");
		return null;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public List<Address> getMembers() {
		return members;
	}

	public void setMembers(List<Address> members) {
		this.members = members;
	}

	public void setRpcDispatcher(RpcDispatcher rpcDispatcher) {
		this.rpcDispatcher = rpcDispatcher;
	}

	public RpcDispatcher getRpcDispatcher() {
		return rpcDispatcher;
	}

	public ForkJoinPool getForkJoinPool() {
		return forkJoinPool;
	}
	
	public String getClusterName() {
		return clusterName;
	}
	
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	
	
}
