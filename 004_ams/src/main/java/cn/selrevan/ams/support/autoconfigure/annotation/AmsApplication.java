package cn.selrevan.ams.support.autoconfigure.annotation;

import cn.selrevan.ams.support.beanprocessor.AmsBusinessBeanRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.AliasFor;

/**
 * Ams应用启动注解：即@SpringBootApplication，并在启动时扫描@DataDic字典与@AmsConfig配置类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@SpringBootApplication
@Import(AmsBusinessBeanRegistrar.class)
public @interface AmsApplication {

    /**
     * 组件扫描及业务配置扫描的包路径，为空时取启动类所在包
     *
     * @return
     */
    @AliasFor(annotation = SpringBootApplication.class, attribute = "scanBasePackages")
    String[] scanBasePackages() default {};
}
