/*
 * Jackson annotation introspector that keeps every standard rule and adds no overrides.
 */
package cn.selrevan.ams.store.databind;

import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

/**
 * 平台Jackson注解解析器，沿用Jackson标准注解规则
 */
public class AmsJacksonAnnotationIntrospector extends JacksonAnnotationIntrospector {

    private static final long serialVersionUID = 1L;

}
