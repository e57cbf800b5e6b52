/*
 * Paged query object for message-queue monitoring, extending PageQuery. It holds the queue
 * manager, type, name and depth as strings.
 */
package cn.selrevan.ams.pojo.dto;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

/**
 * JMS消息队列监控DTO对象
 */
public class QueueMonitorDTO extends PageQuery {

	private static final long serialVersionUID = 1L;

	private String queueManage;
	private String queueType;
	private String queueName;
	/**
	 * Depth is kept as text, so numeric comparison or sorting needs parsing first.
	 */
	private String queueDepth;


	public String getQueueManage() {
		return queueManage;
	}


	public void setQueueManage(String queueManage) {
		this.queueManage = queueManage;
	}


	public String getQueueType() {
		return queueType;
	}


	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}


	public String getQueueName() {
		return queueName;
	}


	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}


	public String getQueueDepth() {
		return queueDepth;
	}


	public void setQueueDepth(String queueDepth) {
		this.queueDepth = queueDepth;
	}


	/**
	 * Lists only the four queue fields; inherited paging state is left out.
	 */
	@Override
	public String toString() {
		return "QueueMonitorDTO{" +
				"queueManage='" + queueManage + '\'' +
				", queueType='" + queueType + '\'' +
				", queueName='" + queueName + '\'' +
				", queueDepth='" + queueDepth + '\'' +
				'}';
	}
}
