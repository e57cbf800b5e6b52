/*
 * Data dictionary enum of trade node choices; the DataDic scan loads each constant's code and
 * description into the TradeNode group.
 */
package cn.selrevan.ams.support.annotation.enums;

import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 交易节点标识
 */
@DataDic(dataType = "TradeNode",dataTypeName = "交易节点")
public enum TradeNode implements EnumCode {
	/**
	 * 自身节点
	 */
	SELF("10", "自身节点"),
	/**
	 * 所有节点
	 */
	ALL("20","所有节点"),
	/**
	 * 指定节点,需要在方法上的@Trader#nodeIp上填写指定IP
	 */
	ASSIGN("30", "指定节点"),
	/**
	 * 自动分配节点(权重/各个分片依次排队执行),需要在方法上的@Trader#nodeIp上填写按分号分隔的执行触发IP
	 */
	PARTITION("40", "自动分片");

	/**
	 * Codes 10 to 40 follow declaration order, and getCode returns them unchanged.
	 */
	private String code;
	private String desc;

	TradeNode(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getDesc() {
		return desc;
	}
}
