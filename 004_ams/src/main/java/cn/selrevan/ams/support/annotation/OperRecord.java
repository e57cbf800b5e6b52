package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注该注释即需要进行操作记录的对象，BaseBO、BaseDTO等的子类的子类<br>
 * 需进行额外维护OperRecord表的操作记录数据，此功能可通过适当方法异步实现以提高性能<br>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OperRecord {
    /**
     * 表名
     * @return
     */
    String tableName() default "";

}
