/*
 * Marker annotation for configuration classes that imports AmsBatchConfigurationSelector to set up
 * Spring Batch, with a modular flag that is false unless set.
 */
package cn.selrevan.ams.bootconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用Spring Batch功能, 通过AmsBatchConfigurationSelector导入相关配置.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(AmsBatchConfigurationSelector.class)
public @interface EnableAmsBatchProcessing {

	boolean modular() default false;

}
