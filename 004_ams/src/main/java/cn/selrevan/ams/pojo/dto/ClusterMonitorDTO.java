/*
 * Describes one cluster node by cluster name, node identifier and status, and through PageQuery
 * also carries paging so it can act as a list filter.
 */
package cn.selrevan.ams.pojo.dto;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

/**
 * 集群节点监控DTO对象
 */
public class ClusterMonitorDTO extends PageQuery {

    private static final long serialVersionUID = 1L;

    private String clusterName;
    private String clusterNode;
    /**
     * UP 或 DOWN
     */
    private String status;

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getClusterNode() {
        return clusterNode;
    }

    public void setClusterNode(String clusterNode) {
        this.clusterNode = clusterNode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Nothing limits status to UP or DOWN; any string is stored.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints only the three own fields, not the inherited page and rows.
        return "ClusterMonitorDTO{" +
                "clusterName='" + clusterName + '\'' +
                ", clusterNode='" + clusterNode + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
