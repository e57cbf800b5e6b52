/*
 * Spring factory bean whose product is the Class object named by innerClassName, loaded with the
 * default class loader when getObject runs. The name must be set first; an unknown or unset name
 * makes getObject throw.
 */
package cn.selrevan.ams.support.beanprocessor;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.util.ClassUtils;

/**
 * 扫描到的非@AmsConfig类(如@DataDic枚举)的bean工厂，产出该类的Class对象
 */
public class AmsBusinessBeanFactory implements FactoryBean<Class<?>> {

    /**
     * 被扫描类的全名
     */
    private String innerClassName;

    public String getInnerClassName() {
        return innerClassName;
    }

    public void setInnerClassName(String innerClassName) {
        this.innerClassName = innerClassName;
    }

    @Override
    public Class<?> getObject() throws Exception {
        return ClassUtils.forName(innerClassName, ClassUtils.getDefaultClassLoader());
    }

    @Override
    public Class<?> getObjectType() {
        return Class.class;
    }
}
