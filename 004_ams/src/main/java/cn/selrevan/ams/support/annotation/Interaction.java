package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * AMS2交互类输出过滤器、控制器等标准注解类
 * 示例请示见：{@link IInteractBeforeControl}
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Validated
@Component
public @interface Interaction {
	/**
	 * 可指定交互类隶属的组名，这样Ams2框架会自动找到相关处理类进行处理
	 * 示例请示见：{@link Interaction}
	 * @return
	 */
	String groupName() default "";
}
