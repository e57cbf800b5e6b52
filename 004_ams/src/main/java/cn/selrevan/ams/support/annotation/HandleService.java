package cn.selrevan.ams.support.annotation;

import cn.selrevan.ams.support.annotation.enums.HandleScene;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 交易终止控制器，若发生异常将此类中全部控制器进行回调
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Lazy(false)
@Documented
@Component
public @interface HandleService {
	/**
	 * 指定终止处理器处理的目标场景
	 *
	 * @return
	 */
	HandleScene scene() default HandleScene.TEST;
}
