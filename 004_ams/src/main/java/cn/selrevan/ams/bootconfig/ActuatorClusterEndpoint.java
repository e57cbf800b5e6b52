/*
 * Exposes the actuator endpoint "cluster", with one row per node listed in the AMS cluster
 * configuration. A node is UP if a member of the current RPC view has the name "Node-" plus that
 * node's IP, or if the node is the local IP; otherwise it is DOWN. Each row carries the cluster
 * name from the same view, and rows keep the configured order.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.dto.ClusterMonitorDTO;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.util.AmsIpUtils;

import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.stereotype.Component;

/**
 * 集群节点查询
 *
 */
@Component
@Endpoint(id = "cluster")
public class ActuatorClusterEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(ActuatorClusterEndpoint.class);

    @Autowired
    private AmsProperties amsProperties;

    @ReadOperation
    public PageResponse<ClusterMonitorDTO> cluster() {

        List<ClusterMonitorDTO> cluster = new ArrayList<>();
        // Rows come only from this configured list, so a member of the view that is not listed
        // here is not reported.
        List<String> clusterNodes = amsProperties.getCluster().getNodes();

        // The member list may be null; the loop below then leaves every remote node DOWN.
        List<Address> members = ClusterManager.getInstance().getClusterRpcView().getMembers();
        String clusterName = ClusterManager.getInstance().getClusterRpcView().getClusterName();

        for (String clusterNode : clusterNodes) {
            String status = "DOWN";
            if (null != members) {
                for (Address member : members) {
                    // Members are named "Node-" plus their bound IP (see ClusterManager).
                    if (member.toString().equals("Node-" + clusterNode)) {
                        status = "UP";
                    }
                }
            }
            // The local node is always reported UP, even when it is absent from the member list.
            if (AmsIpUtils.getLocaIp().equals(clusterNode)) {
                status = "UP";
            }
            ClusterMonitorDTO clusterMonitorDTO = new ClusterMonitorDTO();
            clusterMonitorDTO.setClusterName(clusterName);
            clusterMonitorDTO.setClusterNode(clusterNode);
            clusterMonitorDTO.setStatus(status);
            cluster.add(clusterMonitorDTO);
        }

        // The page is built from the list alone.
        return PageResponse.build(cluster);

    }
}
