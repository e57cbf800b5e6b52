/*
 * Starts this node's JGroups cluster only when cluster nodes are configured. startCluster always
 * builds a fresh ClusterRpcView and sets the static enabled flag from the node list. When nodes
 * exist, it connects a channel whose protocol stack comes from ams-cluster.xml, with the local IP,
 * cluster port and node list filled in. The channel, its member list and an RpcDispatcher serving
 * a ClusterRpcService instance are then stored on that view. ClusterRpcManager reads the view to
 * make calls and updates its members on view changes, so getClusterRpcView returns null until
 * startCluster has run.
 */
package cn.selrevan.ams.support.cluster;

import cn.selrevan.ams.bootconfig.AmsProperties;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcManager;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcMarshaller;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcService;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcView;
import cn.selrevan.ams.util.AmsIpUtils;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.SysInfoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.jgroups.JChannel;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.conf.XmlConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 集群配置
 */
@Component
public class ClusterManager  {
	
    private static final Logger logger = LoggerFactory.getLogger(ClusterManager.class);
    
    @Autowired
    private AmsProperties amsProperties;
    
    private ClusterRpcView clusterRpcView;
    
    @Autowired
    private ClusterRpcManager clusterRpcManager;
    
    /**
     * Static, so every caller sees one flag through enableCluster(); it stays false until
     * startCluster finds configured nodes.
     */
    private static Boolean enableCluster = false;
    
	/**
	 * Looks up the container-managed bean so code outside Spring injection reaches the same
	 * instance that holds the view.
	 */
	public static ClusterManager getInstance(){
		logger.debug("Instance ClusterManager");
		return AppContext.getBean(ClusterManager.class);
	}
	
	public void startCluster() throws Exception{
		
		// Created before the node check, so the view exists even when clustering is disabled; its
		// constructor also builds the ForkJoinPool used for partitioned trades.
		clusterRpcView = new ClusterRpcView();
		
		//若未配置集群节点,则不启动
		if(AmsUtils.isNull(amsProperties.getCluster().getNodes())) {
			enableCluster = Boolean.FALSE;
			logger.info("未配置集群节点,不启用集群功能");
			return;
		}else {
			enableCluster = Boolean.TRUE;
		}
		
		startRpc();
	}
	
	public void stopCluster() {
		// The channel is set only by startRpc, so with no nodes configured this close is skipped.
		if(clusterRpcView.getChannel() != null) {
			clusterRpcView.getChannel().close();
		}
	}
	
	/**
	 * 启动 RPC 通道及服务
	 * @throws Exception
	 */
	private void startRpc() throws Exception{
		JChannel channel = startChannel();
		
		clusterRpcView.setChannel(channel);
		clusterRpcView.setMembers(channel.getView().getMembers());
	    // Same name that startChannel passes to connect, so the stored name matches the joined
	    // group.
	    clusterRpcView.setClusterName("Cluster-"+SysInfoUtils.getSysId());
		
		ClusterRpcMarshaller rpcMarshaller = new ClusterRpcMarshaller();
		// Created through its no-arg constructor; remote "executeTrade" calls are invoked on this
		// instance.
		RpcDispatcher rpcDispatcher = new RpcDispatcher(clusterRpcView.getChannel(), ClusterRpcService.class.newInstance());
		// clusterRpcManager gets viewAccepted callbacks and keeps the view's member list current.
		rpcDispatcher.setMembershipListener(clusterRpcManager);
		// One marshaller serves all three roles, so requests and responses are both
		// Java-serialized and read through its type filter.
		rpcDispatcher.setMarshaller(rpcMarshaller);
		rpcDispatcher.setRequestMarshaller(rpcMarshaller);
		rpcDispatcher.setResponseMarshaller(rpcMarshaller);
		clusterRpcView.setRpcDispatcher(rpcDispatcher);
	}
	
	/**
	 * 启动 MSG 通道
	 * @throws Exception 
	 */
	private void startMsg() throws Exception{
		return;
	}
	
	/**
	 * 初始化通道
	 * @return
	 * @throws Exception 
	 */
	private JChannel startChannel() throws Exception{
		// Repeats the node check from startCluster; on the path from startCluster this branch is
		// not taken.
		if(AmsUtils.isNull(amsProperties.getCluster().getNodes())) {
			logger.info("未配置集群节点");
			return null;
		}
		String channelConfig = getChannelConfig(AmsIpUtils.getClusterPort());
		JChannel channel = new JChannel(channelConfig);
		// The "Node-" + IP name is what ClusterRpcView.getAssignMembers compares against when
		// finding a member by IP.
		channel.setName("Node-"+AmsIpUtils.getLocaIp());
		// Joins the group "Cluster-" + system id; nodes with a different system id end up in
		// separate clusters.
		channel.connect("Cluster-"+SysInfoUtils.getSysId());
		logger.info("\n通道地址[{}],绑定地址[{}]，绑定端口[{}]", channel.getAddress(), AmsIpUtils.getLocaIp(), AmsIpUtils.getClusterPort());
		return channel;
	}
	
	public ClusterRpcView getClusterRpcView() {
		return clusterRpcView;
	}
	
	/**
	 * 获取集群联接字符串 
	 * 例如 203.0.113.11[8888],203.0.113.12[8888], ...
	 * @param port
	 * @return
	 */
	private String getClusterNodeStr(Integer port) {
		if(AmsUtils.isNull(amsProperties.getCluster().getNodes())) {
			return "";
		}
		StringBuilder clusterNodesStr = new StringBuilder();
		for (String clusterNode : amsProperties.getCluster().getNodes()) {
			clusterNodesStr.append(clusterNode+"["+port+"],");
		}
		return clusterNodesStr.deleteCharAt(clusterNodesStr.length() - 1).toString();
	}
	
	/**
	 * 获得集群配置
	 * @param port
	 * @return
	 * @throws IOException
	 */
	private String getChannelConfig(Integer port) throws IOException {
		XmlConfigurator conf;
		// Read through the context class loader; the stream is closed once the XML is parsed.
		try (InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream("ams-cluster.xml")) {
			conf = XmlConfigurator.getInstance(input);
		}
		// The stack string holds placeholders replace_bind_addr, replace_bind_port and
		// replace_host_cluster, replaced in turn by local IP, port and node list; the result goes
		// straight to new JChannel.
		String hostParam = XmlConfigurator.replace(conf.getProtocolStackString(), "replace_bind_addr", AmsIpUtils.getLocaIp());
		String portParam = XmlConfigurator.replace(hostParam, "replace_bind_port", port.toString());
		String clusterNodesStr = getClusterNodeStr(port);
		return XmlConfigurator.replace(portParam, "replace_host_cluster", clusterNodesStr);
	}

	/**
	 * 是否已启用集群
	 * @return
	 */
	public static Boolean enableCluster() {
		return ClusterManager.enableCluster;
	}

}
