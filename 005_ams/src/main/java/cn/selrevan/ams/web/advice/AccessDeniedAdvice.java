/*
 * Catches Spring Security's AccessDeniedException when it is thrown from controller methods. It
 * answers with HTTP 403 and a failure body. Highest precedence lets this advice claim the
 * exception before any advice with a lower order sees it.
 */
package cn.selrevan.ams.web.advice;

import cn.selrevan.ams.pojo.dto.standard.Response;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 方法级权限(@RolesAllowed)拒绝访问时返回403, 先于全局异常处理
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@RestControllerAdvice
public class AccessDeniedAdvice {

    @ExceptionHandler(AccessDeniedException.class)
    public ResponseEntity<Response> handleAccessDenied(AccessDeniedException e) {
        // The status is set on the ResponseEntity itself, so the client gets 403 whatever the
        // body's code field holds.
        return ResponseEntity.status(HttpStatus.FORBIDDEN).body(Response.buildFail("403", "无权访问"));
    }
}
