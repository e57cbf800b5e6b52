package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 普通程序服务注解,此类程序不纳入交易管理
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface AmsService {
	/**
	 * 优先级,默认99优先级最低
	 * @return
	 */
	int priority() default 99;
}
