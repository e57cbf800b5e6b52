package cn.selrevan.ams.support.annotation;

import cn.selrevan.ams.support.annotation.enums.MonitorLevel;
import cn.selrevan.ams.support.annotation.enums.TradeNode;
import cn.selrevan.ams.support.annotation.enums.TradeType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Propagation;

/**
 * 业务层交易定义标注标注，系统会自动将其拦截并增强<br>
 * tradeCode:标注本交易的交易代码，请登录系统菜单管系统管理--》交易授权中定义<br>
 * tradeName:交易名称，一般用作交易流水描述，浏览器标签头描述<br>
 * propagation：事务属性，详见其参数说明<br>
 * tradeGroup：此交易所在的交易组<br>
 * transactionManager:指定事务管理器，多事务管理器时需要指定<br>
 * 示例：
 * <pre>
 * @Trader(tradeCode = "W00106001", tradeName = "更新轨迹信息")
 * public void updateTrail(TeacherVO teacherVo) {
 * ......
 * }
 * </pre>
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Trader {
	/**
	 * 交易代码<br>
	 * 注意,此标识应该在交易授权表中已经配置,通过菜单->系统管理->交易记录查看<br>
	 *
	 * @return
	 */
	String tradeCode();

	/**
	 * 交易名称<br>
	 * 注意：交易名称将会连带事务属性以日志的形式写入另一个库中便于回溯审计
	 * NOTE: 业务编码可以声明在接口端也可在实现端，但为规范起见建议在接口端声明。当声明不一致时以实现端方法为准
	 * @return
	 */
	String tradeName();

	/**
	 * 交易分组，用于分组配置，若没有可以不配置
	 *
	 * @return
	 */
	String tradeGroup() default "";

	/**
	 * 事务属性，标识交易动作
	 * INSERT_ONLY-insert交易类型 						:UPDATE_ONLY-update交易类型 							:DELETE_ONLY-delete交易类型 						:MODIFY_ONLY-修改交易类型（即update/insert/delete）
	 * UPDATE_DELETE-修改和删除交易类型（即update/delete）:REQUEST_ONLY-复杂交易类型或只读查询交易(即读取其他服务，本地不做处理)
	 * SAVE_ONLY-复杂交易类型(即调用save接口)：PARTING_ONLY-拆分事务类型，需引起事务来进行其他操作（例如消息通知、分发报警等情况）<br>
	 * {@link TradeType#TYPE_TRANS}--普通交易,默认<br>
	 */
	TradeType tradeType() default TradeType.TYPE_TRANS;



	/**
	 * 事务属性，默认REQUIRED，用来控制请示内事务列表的创建 分4大类<br>
	 * <br>
	 * <strong>传播P<strong>事务属性分4大类 1.不使用事务的类型(NEVER,SUPPORTS,NOT_SUPPORTED) 2.使用当前事务的类型(REQUIERD,MANDTORY)，其他
	 * ams没有事务的情况下除REQUIERD,MANDTORY不做任何处理 3.创建新事务(REQUIERD_NEW)--invoke所有上下文都不创建，只创建当前自身的，后面自己做减法
	 * 4.新建和嵌套事务(NEST)--有事务基于此事务上创建嵌套事务(invoke所有上下文都创建--对于sping来说就是共用同一个jdbc事务)<br>
	 * <br>
	 * <li>Propagation.SUPPORTS: 如果存在一个事务，支持当前事务。如果没有事务，则非事务的执行 --empty
	 * <li>Propagation.MANDATORY: 如果存在一个事务，支持当前事务。如果没有一个活动的事务，则抛出异常 --empty
	 * <li>Propagation.REQUIRED: 如果存在一个事务，并且支持当前事务。如果没有事务,则新建一个事务
	 * <li>Propagation.REQUIRES_NEW: 总是新建一个事务。如果存在一个活动事务,则挂起活动事务
	 * <li>Propagation.NOT_SUPPORTED: 总是非事务的执行，并挂起任何存在的事务
	 * <li>Propagation.NEVER: 总是非事务的执行，如果存在一个活动事务，则抛出异常
	 * <li>Propagation.NESTED:如果一个活动的事务存在，则运行在一个嵌套的事务中.如果没有活动事务，则按TransactionDefinition.PROPAGATION_REQUIRED属性执行
	 * <p>
	 * 默认为:{@link Propagation#REQUIRED}
	 *
	 */
	Propagation propagation() default Propagation.REQUIRED;

	/**
	 * 多事务管理器时指定事务管理器加入，默认为transactionManager
	 *
	 * @return
	 */
	String transactionManager() default "transactionManager";
	
	// *********************** 交易记录管理参数区 *********************** 
	
	/**
	 * 是否同步记录交易跟踪信息
	 * <br>注意，若设置了此参数为true则表示需要同步记录交易轨迹表数据
	 * 业务编码可以声明在接口端也可在实现端，但为规范起见建议在接口端声明。当声明不一致时以实现端方法为准
	 * @return
	 */
	boolean synLog() default false;

	/**
	 * 交易日志级别，用于控制交易输入输出日志的追踪级别<br>
	 * 默认为:{@link MonitorLevel#FULL_MONITOR}<br>
	 * <pre>
	 * FULL_MONITOR 全日志跟踪
	 * LOG_MONITOR  本地日志跟踪
	 * SERVER_MONITOR 服务端跟踪
	 * NO_MONITOR  不跟踪
	 * </pre>
	 * @return
	 */

	MonitorLevel monitorLevel() default MonitorLevel.FULL_MONITOR;
	
	// *********************** 分布式控制参数区 *********************** 

	/**
	 * 可根据此节点信息配置此交易在哪个节点上执行,可配置值见{@link TradeNode}<br>
	 * 若为分布式环境下则会选中此节点只在此节点上执行<br>
	 * 实现方式：可通过调用AmsSolicitFacade中的方法完成<br>
	 * @return
	 */
	TradeNode tradeNode() default TradeNode.SELF;

	/**
	 * 若声明为TradeNode.ASSIGN指定节点方式，则此参数应该指定其Nodeip<br>
	 * 默认使用当前系统环境变量配置的本地Nodeip
	 * @return
	 */
	String nodeIp() default "";
	
}
