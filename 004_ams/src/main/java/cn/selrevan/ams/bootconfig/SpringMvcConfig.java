/*
 * Wires the JSON message converter bean and an interceptor that runs on every request path.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.support.springmvc.converter.AmsMappingJackson2HttpMessageConverter;
import cn.selrevan.ams.web.interceptor.GlobalInfoInterceptor;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC配置: 注册JSON转换器与全局共享参数拦截器, 请求前从会话恢复DataBus, 请求后存回会话并清理本线程
 */
@Configuration
public class SpringMvcConfig implements WebMvcConfigurer {

    /**
     * JSON转换器: 请求体按已注册的实体扩展类读取, 取代Spring Boot默认的Jackson转换器
     */
    @Bean
    public AmsMappingJackson2HttpMessageConverter amsMappingJackson2HttpMessageConverter(ObjectMapper objectMapper) {
        AmsMappingJackson2HttpMessageConverter converter = new AmsMappingJackson2HttpMessageConverter();
        // Uses the ObjectMapper that Spring Boot already built, so its configured Jackson settings
        // also apply to this converter.
        converter.setObjectMapper(objectMapper);
        return converter;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new GlobalInfoInterceptor()).addPathPatterns("/**");
    }
}
