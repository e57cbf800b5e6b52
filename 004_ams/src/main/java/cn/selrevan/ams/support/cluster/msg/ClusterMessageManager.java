/*
 * Receiver for plain JGroups messages. receive logs the sender and the string form of the payload,
 * and send takes a message but does nothing with it.
 */
package cn.selrevan.ams.support.cluster.msg;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.cluster.ClusterManager;

import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于消息、非集中事务
 */
@Component
public class ClusterMessageManager extends ReceiverAdapter{

    private static final Logger logger = LoggerFactory.getLogger(ClusterMessageManager.class);
    
    @Autowired
    private ClusterManager clusterManager;
    
	public static ClusterMessageManager getInstance(){
		logger.debug("Instance ClusterMessageManager");
		return AppContext.getBean(ClusterMessageManager.class);
	}
	
	public void send(Message msg) throws Exception{
	}
	
	/**
	 * The payload is turned into text only for logging, prefixed with the sender address.
	 */
	public void receive(Message msg) {
        String line = msg.getObject().toString();
        logger.info("\n从[" + msg.getSrc() + "]收到消息: " + line);
    }
	
	
	
}
