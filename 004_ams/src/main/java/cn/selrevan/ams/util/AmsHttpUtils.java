/*
 * HTTP helpers for Spring MVC code. One detects AJAX callers from request headers, and one lists
 * every mapped URL pattern from the requestMappingHandlerMapping bean with a display name. A third
 * writes an object as a UTF-8 JSON response through AmsJsonUtils.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.factory.domain.AppContext;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * HTTP相关工具
 */
public class AmsHttpUtils {

    private AmsHttpUtils() {
    }

    /**
     * 是否AJAX请求: 请求头X-Requested-With为XMLHttpRequest, 或Accept要求JSON
     *
     * @param request 请求
     * @return 是否AJAX请求
     */
    public static boolean isAjaxRequest(HttpServletRequest request) {
        String requestedWith = request.getHeader("X-Requested-With");
        String accept = request.getHeader("Accept");
        // For example, the header Accept "application/json, text/plain" counts as AJAX even
        // without X-Requested-With.
        return "XMLHttpRequest".equalsIgnoreCase(requestedWith)
                || (accept != null && accept.contains("application/json"));
    }

    /**
     * 获取系统全部API的URL(Spring MVC请求映射), 名称取@ApiOperation的value, 没有时取方法名
     *
     * @return API列表, 每个URL模式一项
     */
    public static List<ApiUrl> getAllApiUrl() {
        // Looked up by bean name, which is the handler mapping registered by Spring MVC.
        RequestMappingHandlerMapping mapping = (RequestMappingHandlerMapping) AppContext.getBean("requestMappingHandlerMapping");
        List<ApiUrl> apiUrls = new ArrayList<>();
        mapping.getHandlerMethods().forEach((info, handlerMethod) -> {
            String apiName = getApiName(handlerMethod);
            // One ApiUrl per pattern, so a handler mapped to two paths yields two entries with the
            // same name.
            info.getPatternValues().forEach(pattern -> apiUrls.add(new ApiUrl(pattern, apiName)));
        });
        return apiUrls;
    }

    private static String getApiName(HandlerMethod handlerMethod) {
        ApiOperation apiOperation = handlerMethod.getMethodAnnotation(ApiOperation.class);
        // An ApiOperation with an empty value also falls back to the method name.
        if (apiOperation != null && !apiOperation.value().isEmpty()) {
            return apiOperation.value();
        }
        return handlerMethod.getMethod().getName();
    }

    /**
     * 以JSON写出应答
     *
     * @param response 应答
     * @param status   HTTP状态码
     * @param body     应答报文对象
     */
    public static void writeJson(HttpServletResponse response, int status, Object body) throws IOException {
        // Status and headers are set before the body is written, because once the response is
        // committed they can no longer change.
        response.setStatus(status);
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json;charset=utf-8");
        // The bytes are encoded as UTF-8, matching the declared charset. After getOutputStream,
        // the servlet API forbids getWriter on the same response.
        response.getOutputStream().write(AmsJsonUtils.objectToJson(body).getBytes(StandardCharsets.UTF_8));
        response.getOutputStream().flush();
    }

    /**
     * API的URL与名称
     */
    public static class ApiUrl {

        private final String apiUrl;
        private final String apiName;

        public ApiUrl(String apiUrl, String apiName) {
            this.apiUrl = apiUrl;
            this.apiName = apiName;
        }

        public String getApiUrl() {
            return apiUrl;
        }

        public String getApiName() {
            return apiName;
        }
    }
}
