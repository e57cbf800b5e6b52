package cn.selrevan.ams.pojo.enumvalue;

/**
 * BPM流程模块的一些变量定义
 */
public class BpmVariableConstant {
	/**
	 * 发起人
	 */
	public static final String PROMOTER_USER = "promoterUser";
	/**
	 * 任务处理人
	 */
	public static final String HANDLE_USER = "handleUser";
	/**
	 * 任务处理结果
	 */
	public static final String HANDLE_RESULT = "handleResult";
	/**
	 * 任务处理意见
	 */
	public static final String HANDLE_COMMENTS = "handleComments";
	/**
	 * 审批意见默认值
	 */
	public static final String HANDLE_COMMENTS_DEFAULT = "无意见";

}
