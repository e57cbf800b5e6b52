/*
 * Contract for plug-in components with a name, start and stop hooks, and optional handling of
 * beans that carry chosen annotation types.
 */
package cn.selrevan.ams.support.plug;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础插件，用于AOP以外的其它功能组件实现
 */
public interface Plug {

    /**
     * 插件名称
     *
     * @return
     */
    String plugName();

    /**
     * 插件启动
     */
    default void start() {
    }

    /**
     * 插件关闭
     */
    default void stop() {
    }

    /**
     * 注解支持：当某个bean上标注了指定类型的注解时拦截
     *
     * @return 需要监听的注解类型列表
     */
    default List<Class> annotationType() {
        // A fresh empty list by default, so a plug watches no annotations unless it overrides
        // this.
        return new ArrayList<>();
    }

    /**
     * 注解埋点处理
     */
    default void annotationBean(Object bean, Annotation annotation) {
    }
}
