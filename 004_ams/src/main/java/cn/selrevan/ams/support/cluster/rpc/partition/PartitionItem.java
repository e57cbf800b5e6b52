/*
 * Serializable base type for the items sent together in one partition call; it carries a mutable
 * received flag.
 */
package cn.selrevan.ams.support.cluster.rpc.partition;

import java.io.Serializable;

/**
 * 大数据集分片任务下发功能, 分项任务定义
 *
 */
public class PartitionItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public PartitionItem(){}
	
	/**
	 * Starts as false for every new item.
	 */
	private Boolean received = false;
	
	public void setReceived(Boolean received) {
		this.received = received;
	}
	
	public Boolean getReceived() {
		return received;
	}

	@Override
	public String toString() {
		return "PartitionItem{" +
				"received=" + received +
				'}';
	}
}
