/*
 * Runtime annotation for classes, with a required name; its @Component meta-annotation lets
 * Spring's component scan register each annotated class as a bean, with the highest ordering
 * precedence.
 */
package cn.selrevan.ams.support.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 系统引擎组件定义, 被标记为引擎组件后自动纳入自动化管理
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component // 该注解SpringBoot自动扫描
@Order(Ordered.HIGHEST_PRECEDENCE) //最顶端
public @interface AmsComponent {
	String name();
}
