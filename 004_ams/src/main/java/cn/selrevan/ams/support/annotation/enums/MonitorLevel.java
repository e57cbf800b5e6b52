package cn.selrevan.ams.support.annotation.enums;

/**
 * 交易追踪生成类型
 */
public enum MonitorLevel {
	/**
	 * 全日志跟踪
	 */
	FULL_MONITOR,
	/**
	 * 本地日志跟踪
	 */
	LOG_MONITOR,
	/**
	 * 服务端跟踪
	 */
	SERVER_MONITOR,
	/**
	 * 不跟踪
	 */
	NO_MONITOR
}
