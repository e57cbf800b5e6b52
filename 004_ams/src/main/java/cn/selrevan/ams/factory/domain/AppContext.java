/*
 * Keeps the ApplicationContext in a static field so that code without injection can fetch beans
 * through static lookups by type or by name.
 */
package cn.selrevan.ams.factory.domain;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * 应用级上下文信息 - Spring容器的静态访问入口
 * <p>
 * 作为BeanFactoryPostProcessor，本类在所有普通单例之前实例化，实例化时即取得容器，
 * 因此任何单例在创建过程中都可以通过本类获取容器。
 */
@Component
public class AppContext implements ApplicationContextAware, BeanFactoryPostProcessor, PriorityOrdered {

    /**
     * Shared by all callers and null until the container or setContext assigns it; a later
     * assignment replaces it.
     */
    private static ApplicationContext context;

    /**
     * 设置当前容器
     */
    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * 获取当前容器，容器未设置时返回null
     */
    public static ApplicationContext getContext() {
        return context;
    }

    /**
     * 按类型获取Bean
     */
    public static <T> T getBean(Class<T> requiredType) {
        // Throws NullPointerException if called before the context is set, because context is
        // dereferenced directly.
        return context.getBean(requiredType);
    }

    /**
     * 按名称获取Bean
     */
    public static Object getBean(String name) {
        return context.getBean(name);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Routes through setContext so the container and manual callers write the same field.
        setContext(applicationContext);
    }

    /**
     * 不修改Bean定义，仅借助后处理器的实例化时机提前取得容器
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    @Override
    public int getOrder() {
        // Highest precedence puts this first among PriorityOrdered post-processors, so the context
        // is captured as early as the container allows.
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
