/*
 * Lists the results a job run can report, each with a string code and a description that are
 * exposed through EnumCode.
 */
package cn.selrevan.ams.pojo.enumvalue;

import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 任务执行结果枚举类
 * 
 */
@DataDic(dataType = "JobResult", dataTypeName = "任务结果")
public enum JobResult implements EnumCode {

	RESULT_SUCCESS("1", "成功_轮询未结束则继续轮询"), 
	RESULT_SUCCESS_TO_END("2", "成功_结束轮询"), 
	RESULT_FAIL("3", "失败_轮询未结束则继续轮询"),
	RESULT_FAIL_TO_END("4", "失败_结束轮询"), 
	/**
	 * BaseJobDetail stops running a job for the rest of the business date once that day's latest
	 * log holds code 2 or 4.
	 */
	RESULT_IGNORE("5", "忽略_不计入轮询次数");

	private String code;

	private String desc;

	private JobResult(String code, String desc) {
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
