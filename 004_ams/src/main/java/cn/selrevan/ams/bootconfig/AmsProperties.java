/*
 * Holds the ams.* settings that Spring Boot binds into six nested groups: db, info, cluster,
 * async, core and cache. The field initializers and constructor create every group, and each group
 * getter makes a default when a setter stored null, so callers never receive a null group. The
 * nested objects are made with new rather than as beans, so their @Value annotations are not
 * processed here; defaults come from the field initializers and binding goes through the setters.
 * getInstance gives static access to the bean through AppContext.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.stereotype.Component;

/**
 * AMS配置属性说明
 *
 */
@Component
@ConfigurationProperties(prefix="ams")
public class AmsProperties {
	
	/** 数据库信息 */
	@NestedConfigurationProperty
	private Db db = new Db();
	
	/** 应用自身信息 */
	@NestedConfigurationProperty
	private Info info = new Info();

	/** 集群信息 */
	@NestedConfigurationProperty
	private Cluster cluster = new Cluster();

	/** 异步信息 */
	@NestedConfigurationProperty
	private Async async;

	/** 核心信息 */
	@NestedConfigurationProperty
	private Core core;

	/** 缓存信息 */
	@NestedConfigurationProperty
	private Cache cache;
	
	/**
	 * Database switches: while enable is false NoDbConfiguration sets up the embedded database,
	 * and forceInitSql makes AmsDataSourceInitializer run every create.sql without its check
	 * query.
	 */
	public static class Db {

		@Value("${db.enable:false}")
		private Boolean enable = Boolean.FALSE;

		@Value("${db.init-sql:false}")
		private Boolean initSql = Boolean.FALSE;

		@Value("${db.force-init-sql:false}")
		private Boolean forceInitSql = Boolean.FALSE;

		public void setEnable(Boolean enable) {
			this.enable = enable;
		}

		public Boolean getEnable() {
			return enable;
		}

		public Boolean getInitSql() {
			return initSql;
		}

		public void setInitSql(Boolean initSql) {
			this.initSql = initSql;
		}

		public Boolean getForceInitSql() {
			return forceInitSql;
		}

		public void setForceInitSql(Boolean forceInitSql) {
			this.forceInitSql = forceInitSql;
		}
	}

	/**
	 * System identity, which NoDbConfiguration writes into the sys_info table.
	 */
	public static class Info {

		@Value("${info.sys-id:}")
		private String sysId;

		@Value("${info.sys-short:}")
		private String sysShort;

		@Value("${info.sys-name:}")
		private String sysName;

		@Value("${info.channel-id:}")
		private String channelId;

		public String getSysId() {
			return sysId;
		}

		public void setSysId(String sysId) {
			this.sysId = sysId;
		}

		public String getSysShort() {
			return sysShort;
		}

		public void setSysShort(String sysShort) {
			this.sysShort = sysShort;
		}

		public String getSysName() {
			return sysName;
		}

		public void setSysName(String sysName) {
			this.sysName = sysName;
		}

		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}
	}
	
	/**
	 * Cluster membership and bind settings; bindPort defaults to 48001.
	 */
	public static class Cluster {

		@Value("${cluster.bind-addr:}")
		private String bindAddr;
		
		@Value("${cluster.bind-port:48001}")
		private Integer bindPort = 48001;
		
		@Value("${cluster.nodes:}")
		private List<String> nodes;

		/**
		 * 指定节点交易(TradeNode.ASSIGN)的执行节点: 交易码 -> 节点IP, 配置后替代@Trader中的nodeIp,
		 * 例如 ams.cluster.assign-nodes.TEST_ASSIGN=127.0.0.2
		 */
		private Map<String, String> assignNodes = new HashMap<String, String>();
		
		/**
		 * Splits on commas and vertical bars, trims each token and appends it to the list rather
		 * than replacing the list. "a, b|c" adds a, b and c; "a,,b" adds a and b, since empty
		 * tokens are skipped; an empty string only makes sure the list exists. A second call adds
		 * its nodes after those of the first call.
		 */
		public void setNodes(String clusterNodes) {
			if (null == nodes) {
				nodes = new ArrayList<String>();
			}
			StringTokenizer stringTokenizer = new StringTokenizer(clusterNodes, ",|");
			while (stringTokenizer.hasMoreTokens()) {
				String providerAddress = stringTokenizer.nextToken().trim();
				nodes.add(providerAddress);
			}
		}

		public void setBindAddr(String bindAddr) {
			this.bindAddr = bindAddr;
		}

		public String getBindAddr() {
			return bindAddr;
		}

		public void setBindPort(Integer bindPort) {
			this.bindPort = bindPort;
		}

		public Integer getBindPort() {
			return bindPort;
		}
		public List<String> getNodes() {
			return nodes;
		}

		public Map<String, String> getAssignNodes() {
			return assignNodes;
		}

		public void setAssignNodes(Map<String, String> assignNodes) {
			this.assignNodes = assignNodes;
		}
	}
	
	/**
	 * govern defaults to true; tradelogSavedDays has no initializer and stays null until bound.
	 */
	public static class Core {

		@Value("${core.govern:true}")
		private Boolean govern = Boolean.TRUE;

		@Value("${core.tradelog-saved-days:}")
		private Integer tradelogSavedDays;

		public Boolean getGovern() {
			return govern;
		}

		public void setGovern(Boolean govern) {
			this.govern = govern;
		}

		public Integer getTradelogSavedDays() {
			return tradelogSavedDays;
		}

		public void setTradelogSavedDays(Integer tradelogSavedDays) {
			this.tradelogSavedDays = tradelogSavedDays;
		}
	}
	
	/**
	 * Defaults are corePoolSize 5, maxPoolSize 30 and queueCapacity 100000.
	 */
	public static class Async {

		@Value("${async.core-pool-size:5}")
		private Integer corePoolSize = 5;

		@Value("${async.max-pool-size:30}")
		private Integer maxPoolSize = 30;

		@Value("${async.queue-capacity:100000}")
		private Integer queueCapacity = 100000;

		public Integer getCorePoolSize() {
			return corePoolSize;
		}

		public void setCorePoolSize(Integer corePoolSize) {
			this.corePoolSize = corePoolSize;
		}

		public Integer getMaxPoolSize() {
			return maxPoolSize;
		}

		public void setMaxPoolSize(Integer maxPoolSize) {
			this.maxPoolSize = maxPoolSize;
		}

		public Integer getQueueCapacity() {
			return queueCapacity;
		}

		public void setQueueCapacity(Integer queueCapacity) {
			this.queueCapacity = queueCapacity;
		}
	}

	/**
	 * Cache listener address; the port is kept as a String with default "40000", and peerPort
	 * stays null when unset.
	 */
	public static class Cache {

		@Value("${cache.listen-host:localhost}")
		private String listenHost = "localhost";

		@Value("${cache.listen-port:40000}")
		private String listenPort = "40000";

		/**
		 * 其它节点的缓存监听端口, 未配置时同listen-port; 两个节点在同一台机器上时listen-port各不相同,
		 * 由此指明对方节点的端口
		 */
		private String peerPort;

		public String getListenHost() {
			return listenHost;
		}

		public void setListenHost(String listenHost) {
			this.listenHost = listenHost;
		}

		public String getListenPort() {
			return listenPort;
		}

		public void setListenPort(String listenPort) {
			this.listenPort = listenPort;
		}

		public String getPeerPort() {
			return peerPort;
		}

		public void setPeerPort(String peerPort) {
			this.peerPort = peerPort;
		}
	}

	
	/**
	 * Static lookup of the bound bean through AppContext, for code that is not injected.
	 */
	public static AmsProperties getInstance() {
		return AppContext.getBean(AmsProperties.class);
	}
	
	/**
	 * Gets info.
	 *
	 * @return the info
	 */
	public Info getInfo() {
		// Like the other group getters, this one replaces a null left by setInfo(null) with a
		// default group.
		if (null == info) {
			info = new Info();
		}
		return info;
	}

	/**
	 * Sets info.
	 *
	 * @param info the info
	 */
	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * Gets db.
	 *
	 * @return the db
	 */
	public Db getDb() {
		if (null == db) {
			db = new Db();
		}
		return db;
	}

	/**
	 * Sets db.
	 *
	 * @param db the db
	 */
	public void setDb(Db db) {
		this.db = db;
	}

	/**
	 * Unlike the other getters, a recreated cluster also gets setNodes(""), so getNodes returns an
	 * empty list rather than null.
	 */
	public Cluster getCluster() {
		if (null == cluster) {
			cluster = new Cluster();
			cluster.setNodes("");
		}
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	/**
	 * The field initializers have already created db, info and cluster, so cluster is non-null
	 * here; setNodes("") gives it an empty node list instead of null.
	 */
	public AmsProperties() {
		this.cluster.setNodes("");
		this.core = new Core();
		this.async = new Async();
		this.cache = new Cache();
	}

	/**
	 * Gets async.
	 *
	 * @return the async
	 */
	public Async getAsync() {
		if (null == async) {
			async = new Async();
		}
		return async;
	}

	/**
	 * Sets async.
	 *
	 * @param async the async
	 */
	public void setAsync(Async async) {
		this.async = async;
	}

	/**
	 * Gets core.
	 *
	 * @return the core
	 */
	public Core getCore() {
		if (null == core) {
			core = new Core();
		}
		return core;
	}

	/**
	 * Sets core.
	 *
	 * @param core the core
	 */
	public void setCore(Core core) {
		this.core = core;
	}

	/**
	 * Gets cache.
	 *
	 * @return the cache
	 */
	public Cache getCache() {
		if (null == cache) {
			cache = new Cache();
		}
		return cache;
	}

	/**
	 * Sets cache.
	 *
	 * @param cache the cache
	 */
	public void setCache(Cache cache) {
		this.cache = cache;
	}

}
