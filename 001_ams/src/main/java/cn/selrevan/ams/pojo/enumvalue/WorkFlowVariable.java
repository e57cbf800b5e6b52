/*
 * Maps a string to the ApprovalResult whose code matches it exactly and case-sensitively; null or
 * unknown input yields nothing.
 */
package cn.selrevan.ams.pojo.enumvalue;

/**
 * 用于放置统一的流程参数
 */
public class WorkFlowVariable {
	/**
	 * 用于将string转换成固定的审批结果 防止意外输入导致的错误
	 */
	public static ApprovalResult init(final String value) {
		for (ApprovalResult enums : ApprovalResult.values()) {
			if (enums.getCode().equals(value)) {
				return enums;
			}
		}
		return ApprovalResult.nothing;
	}
}
