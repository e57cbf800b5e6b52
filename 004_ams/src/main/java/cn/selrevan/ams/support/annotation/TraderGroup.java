package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注方法或类属于哪个交易组<br>
 *
 * @Deprecated 已废弃，可直接在对应交易即{@link Trader}注解中声明即可，无需两处声明
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Deprecated
public @interface TraderGroup {

	/**
	 * 分组名称
	 *
	 * @return
	 */
	String groupName() default "";
}
