package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.web.interceptor.GlobalInfoInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC配置: 注册全局共享参数拦截器, 请求前从会话恢复DataBus, 请求后存回会话并清理本线程
 */
@Configuration
public class SpringMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new GlobalInfoInterceptor()).addPathPatterns("/**");
    }
}
