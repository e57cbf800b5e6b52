/*
 * Enum of user statuses, each constant pairing a two-digit code with a description that are
 * exposed through EnumCode. The DataDic annotation tags it with dictionary type UserStatusCode.
 */
package cn.selrevan.ams.pojo.enumvalue;

import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 用户状态枚举类
 *
 */
@DataDic(dataType = "UserStatusCode", dataTypeName = "用户状态")
public enum UserStatusCode implements EnumCode {

	/**
	 * A user with status "02" is refused at login.
	 */
	NORMAL("01", "正常"),
	INVALID("02", "无效");

	/**
	 * Codes are fixed per constant; no lookup from a stored code back to a constant is offered
	 * here.
	 */
	private String code;

	private String desc;

	private UserStatusCode(String code, String desc) {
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
