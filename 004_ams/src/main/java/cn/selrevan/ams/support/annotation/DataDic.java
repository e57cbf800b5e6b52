package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 数据字典生成器注解,所有标注此注解的类，系统会自动进行数据初始化到内存缓存<br>
 * <b>必须</b>声明为枚举并<b>实现</b>{@link EnumCode}或{@link EnumCodeDepend}接口<br>
 * <b>示例{@link AmsDataDicSample}:</b>
 * <pre>
 *
 *@DataDic(dataType="AmsDataDicSample",dataTypeName="数据字典实例")
 *public enum AmsDataDicSample implements EnumCode{
 *	AmsDataDicSample1("1","数据字典1","1"),
 *	AmsDataDicSample2("2","数据字典2","2");
 *}
 *
 * </pre>
 *
 * 此类字典会自动刷新，可通过字典管理查看查看各个字典是否设置缓存。<br>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Order(Ordered.HIGHEST_PRECEDENCE)
public @interface DataDic {
	/**
	 * 数据字典分组(数据字典的分组,缓存也是按此分组放置)
	 * @return
	 */
	String dataType();
    /**
     * 数据字典分组名称
     * @return
     */
    String dataTypeName();

	/**
	 * 是否强制刷新缓存，若设置为true无论是否采用memcached都会加入缓存<br>
	 * 默认为true<br>
	 * 若设置为false,则当AMS2_DIC_TRANSFER值参数设置为memcached时只在内存生效，未加入缓存
	 * @return
	 */
	boolean forceRefresh() default true;
}
