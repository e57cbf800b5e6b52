package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 包说明注解，标注在package-info上
 */
@Target(ElementType.PACKAGE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Information {
    /**
     * 包标签
     *
     * @return
     */
    String tag();

    /**
     * 包描述
     *
     * @return
     */
    String desc();
}
