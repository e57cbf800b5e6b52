/*
 * Registers a servlet filter for requests forwarded to paths under /html/. The filter wraps the
 * request so that getMethod reports GET, and the static page handler then serves the page whatever
 * method the original request used.
 */
package cn.selrevan.ams.bootconfig;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 页面视图配置: 视图名(如/goto的html参数)转发到/html下的静态页面,
 * 静态资源只接受GET/HEAD, 故转发时按GET读取页面, 使POST请求也能打开页面
 */
@Configuration
public class HtmlViewConfiguration {

    @Bean
    public FilterRegistrationBean<Filter> htmlViewForwardFilter() {
        // The anonymous wrapper overrides only getMethod; headers, parameters and body still come
        // from the original request.
        FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>(
                (request, response, chain) -> chain.doFilter(
                        new HttpServletRequestWrapper((HttpServletRequest) request) {
                            @Override
                            public String getMethod() {
                                return "GET";
                            }
                        }, response));
        // 只处理转发到页面的请求, 直接访问页面不受影响
        registration.setDispatcherTypes(DispatcherType.FORWARD);
        registration.addUrlPatterns("/html/*");
        return registration;
    }
}
