/*
 * A MyBatis plugin on Executor update, which MyBatis uses for insert, update and delete
 * statements; it lets each call proceed unchanged.
 */
package cn.selrevan.ams.repository.dao.base.intercept;

import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;

/**
 * 操作信息拦截器: 拦截新增/修改语句的执行, 当前直接放行
 */
@Intercepts({
    @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class})
})
public class OpeInfoInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Passes the original arguments on, so the write runs as if no plugin were present.
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object target) {
        // 只包装Executor, 其余直接返回目标本身
        if (target instanceof Executor) {
            return Plugin.wrap(target, this);
        } else {
            return target;
        }
    }

    // Ignores any properties given in the plugin configuration.
    @Override
    public void setProperties(Properties properties) {
    }
}
