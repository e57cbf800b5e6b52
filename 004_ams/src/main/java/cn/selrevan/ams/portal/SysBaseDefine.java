/*
 * Collects framework-wide constants: platform and application info, default system identity, query
 * modes, attribute names, status and user-attribute codes, and the default transaction return code
 * and message. It also builds a temporary directory path under the user's home, once at class
 * load; the path ends with a file separator, so a file name can be appended directly. Final fields
 * are fixed. Non-final statics such as SYS_ID, BUSI_DATE, DATABASE_AVAILABLE and
 * MAX_EXPORT_EXCEL_NUMBER can be reassigned at runtime, and every reader in the process then sees
 * the new value. The DatabaseId enum lists the supported databases.
 */
package cn.selrevan.ams.portal;

import cn.selrevan.ams.support.codevalue.EnumCode;

import java.io.File;

/**
 * AMS框架 - 系统级基础常量定义
 */
public class SysBaseDefine {
	
	/**
	 * 平台版本
	 */
	public static final String PLATFORM_VERSION = "V9.9.9";
	/**
	 * 平台发布地址
	 */
	public final static String PLATFORM_WEBSITE = "https://www.platform.example/";
	/**
	 * 作者联系信息
	 */
	public static final String PLATFORM_CONTACT_AUTHOR = "DEVELOPER";
	/**
	 * 作者邮箱
	 */
	public static final String PLATFORM_CONTACT_MAIL = "admin@platform.example";

	/**
	 * 数据库是否可用
	 */
	public static Boolean DATABASE_AVAILABLE = true;

	/**
	 * 当前系统ID
	 */
	public static String SYS_ID = "NNN";

	/**
	 * 当前系统名称
	 */
	public static String SYS_NAME = "系统";

	/**
	 * 营业日期
	 */
	public static String BUSI_DATE = "20991231";

	/**
	 * 交易端点 - 系统中心入口
	 */
	public static String TRADE_NODE = "";

	/**
	 * 应用版本
	 */
	public static String APP_VERSION = "V9.9.9";

	/**
	 * 平台内置默认事务管理器Bean名称
	 */
	public final static String DEFAULT_TRANSACTION_MANAGER_NAME = "transactionManager";

	/**
	 * 平台内置跳转字符串
	 */
	public final static String REDIRECT = "redirect";

	/**
	 * 平台内置重定向URL - 未登录的跳转页面
	 */
	public final static String LOGIN_URL = "loginUrl";
	
	/**
	 * 组件一次最大可执行数量
	 */
	public static final Integer DEFAULT_MAX_EXEC = 100;
	/**
	 * 当前吞吐量最大值
	 * 10000 = 100% -> 容许系统全部吞吐量
	 */
	public static final Integer DEFAULT_MAX_RATE = 10000;

	/**
	 * 是否开启错误信息中同步错误交易流水功能
	 */
	public static boolean ERROR_MESSAGE_TRADE_ENABLE = false;

	/**
	 * 交易流水跟踪日志容器的名称 - 用于存放交易轨迹
	 */
	public final static String GLOBALINFO_SYSTRADELOG = "SYSTRADELOG";

	/**
	 * 默认无匹配的授权规则许可码
	 */
	public static final String RULE_AUTH_CODE_DEFAULT = "10000000";

	/**
	 * 平台一次性导出EXCEL最大行数
	 */
	public static int MAX_EXPORT_EXCEL_NUMBER = 5000;

	/**
	 * 数据展现查询模式 - exp 全数据导出
	 */
	public final static String QUERY_MODEL_EXPALL = "expall";
	/**
	 * 数据展现查询模式 - exp 正常展现
	 */
	public final static String QUERY_MODEL_NORMAL = "normal";

	/**
	 * 数据字典在Attribute中的名称 - 列表方式
	 */
	public final static String REQ_PARAM_DICLIST = "dataDicList";

	/**
	 * 数据字典在Attribute中的名称 - Map方式
	 */
	public final static String REQ_PARAM_DICMAP = "dataDicMap";

	/**
	 * 平台默认密码
	 */
	public final static String DEFAULT_PASSWORD = "<DEFAULT_PASSWORD>";

	/**
	 * 是否检查验证码
	 */
	public final static boolean IS_CHECK_CODE_VALUE = false;

	/**
	 * 验证码临时session保存名称
	 */
	public final static String VALID_CODE_TEMP_SESSION = "CodeRandSession";

	/**
	 * 真实用户
	 */
	public final static int USER_ATTR_REAL = 0;
	/**
	 * 虚拟用户
	 */
	public final static int USER_ATTR_VIRT = 1;

	/**
	 * 有效状态
	 */
	public final static String STATUS_VALID = "01";
	/**
	 * 无效状态
	 */
	public final static String STATUS_INVALID = "02";

	/**
	 * 序列名称 - 会计期间序列
	 */
	public final static String SEQ_VALUENO_PERIODS = "PERIODS";


	/**
	 * 字典类型 - 本地
	 */
	public final static String DATADIC_TYPE_LOCAL_01 = "01";

	/**
	 * 字典类型 - 外部
	 */
	public final static String DATADIC_TYPE_EXTER_02 = "02";

	/**
	 * 交易默认返回码 - 交易成功
	 */
	public static final String TRANS_RET_CODE_DEFAULT = "000000";

	/**
	 * Success message paired with TRANS_RET_CODE_DEFAULT.
	 */
	public static final String TRANS_RET_MSG_DEFAULT = "交易成功";

	/**
	 * 文件系统临时目录
	 */
	public static final String SYS_FILE_TMP_PATH = System.getProperty("user.home") +
			File.separator + "amstemp" + File.separator;

	/**
	 * 系统支持的数据库列表
	 */
	public enum DatabaseId implements EnumCode {

		/**
		 * Each constant uses the same string for its code and its description.
		 */
		ORACLE("oracle", "oracle"),
		MYSQL("mysql" , "mysql"),
		H2("h2", "h2");
		private String code;
		private String desc;
		/**
		 * Enum constructors are implicitly private, so only the three constants above exist.
		 */
		DatabaseId(String code, String desc) {
			this.code = code;
			this.desc = desc;
		};

		/**
		 * Returns the lowercase code; for example, MYSQL gives "mysql", the value SysContext
		 * starts with as its database id.
		 */
		public String getCode() {
			return this.code;
		}
		/**
		 * Returns the same text as getCode for all three constants.
		 */
		public String getDesc() {
			return this.desc;
		}

	}
	
}
