package cn.selrevan.ams.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此交易不进行交易合法性校验，即不需要校验用户该功能权限 标注<tt>Uncheck</tt>后，交易不进行检查，但任然进行交易记录 注意：此标记对于Trader_NOTRADE类的交易无效
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Uncheck {

}
