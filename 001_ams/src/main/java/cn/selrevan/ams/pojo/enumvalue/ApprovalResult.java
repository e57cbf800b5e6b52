/*
 * Lists the possible approval outcomes. Each constant pairs a stored code with a Chinese
 * description. valueOfCode finds a constant by its code through the shared enum utility and casts
 * the result.
 */
package cn.selrevan.ams.pojo.enumvalue;

import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;
import cn.selrevan.ams.util.AmsEnumUtils;

/**
 * 审批结果
 */
@DataDic(dataType = "ApprovalResult", dataTypeName = "审批结果", forceRefresh = false)
public enum  ApprovalResult implements EnumCode {
	agree("agree","同意"),
	refuse("refuse","拒绝"),
	disagree("disagree","不同意"),
	/**
	 * WorkFlowVariable.init falls back to this constant for any code that does not match.
	 */
	nothing("nothing","无关");
	
	private String code;
	private String desc;
	
	ApprovalResult(String code,String desc){
		this.code=code;
		this.desc=desc;
	}

	public String getCode(){
		return this.code;
	}
	
	public String getDesc(){
		return this.desc;
	}
	
	public static ApprovalResult valueOfCode(String code){
		return (ApprovalResult) AmsEnumUtils.valueOfCode(ApprovalResult.class, code);
	}
}
