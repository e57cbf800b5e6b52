/*
 * Handler for exceptions thrown from asynchronous methods that return nothing; it prints the stack
 * trace through ExceptionUtil and ignores the method and its arguments.
 */
package cn.selrevan.ams.support.custom;

import cn.selrevan.ams.support.exception.ExceptionUtil;

import java.lang.reflect.Method;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;

/**
 *
 * 自定义异步调用全局异常处理
 *
 */
public class AmsAsyncExceptionHandler implements AsyncUncaughtExceptionHandler {

    @Override
    public void handleUncaughtException(Throwable throwable, Method method, Object... args) {
        ExceptionUtil.printStackTrace(throwable);
    }
}
