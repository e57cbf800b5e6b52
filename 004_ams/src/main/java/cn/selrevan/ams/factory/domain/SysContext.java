/*
 * Holds a lazily created singleton that keeps the current database id, which starts as the MySQL
 * code. Static shortcuts forward the system id, name, business date and channel id lookups to
 * SysInfoUtils.
 */
package cn.selrevan.ams.factory.domain;

import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.util.SysInfoUtils;

/**
 * 系统级上下文信息
 */
public class SysContext {

	private SysContext() {}

	private static SysContext singleton = null;
	public static synchronized SysContext getInstance() {
		if(singleton == null) {
			singleton = new SysContext();
		}
		return singleton;
	}

	/**
	 * 系统底层使用的数据库ID
	 */
	private static String DATABASE_ID = SysBaseDefine.DatabaseId.MYSQL.getCode();

	/**
	 * 获取当前数据库ID
	 * @return String oracle | mysql | h2
	 */
	public String getDatabaseId() {
		return DATABASE_ID;
	}

	/**
	 * 设置当前数据库ID
	 */
	public String setDatabaseId(String databaseId) {
		// The assignment returns the value just stored, so setDatabaseId("h2") returns "h2". The
		// value is not checked against the DatabaseId codes.
		return DATABASE_ID = databaseId;
	}

	/**
	 * 【便利方法】获取系统提供的上下文信息 - 系统ID
	 */
	public static String getSysId(){
		return SysInfoUtils.getSysId();
	}

	/**
	 * 【便利方法】获取系统提供的上下文信息 - 系统名称
	 */
	public static String getSysName(){
		return SysInfoUtils.getSysName();
	}

	/**
	 * 【便利方法】获取系统提供的上下文信息 - 营业日期
	 */
	public static String getBusiDate(){
		return SysInfoUtils.getBusiDate();
	}

	/**
	 * 【便利方法】获取系统提供的上下文信息 - 渠道ID
	 */
	public static String getChannelId(){
		return  SysInfoUtils.getChannelId();
	}

}
