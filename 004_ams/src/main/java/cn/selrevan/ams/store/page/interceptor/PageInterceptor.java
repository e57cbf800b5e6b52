/*
 * Intercepts MyBatis statement preparation and result handling to page queries, driven by a Page
 * object obtained from PageHandle. On prepare it unwraps plugin proxies to reach the real handler
 * and skips ignored statement ids. It then either rewrites the SQL with Oracle or MySQL paging and
 * runs a count query to fill in totals, or, for full-export requests, only counts and rejects the
 * request when the count is too large. On result handling it stores the result list on the page
 * and closes a non-global page, so a one-shot page affects a single query.
 */
package cn.selrevan.ams.store.page.interceptor;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.mapper.SysInfoMapper;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsIOUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;

/**
 * The prepare hook rewrites SQL and counts rows; the handleResultSets hook stores the rows that
 * come back.
 */
@Intercepts({
    @Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}),
    @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class})
})
public class PageInterceptor implements Interceptor {
    /**不做分页拦截的statement*/
    private static Set<String> ignoreSet = new HashSet<>();
    // A "." separator makes patterns match statement ids segment by segment, mapper class name
    // then method.
    private static AntPathMatcher antPathMatcher = new AntPathMatcher(".");
    private static final Logger logger = LoggerFactory.getLogger(PageInterceptor.class);

    static{
        // Every statement in SysInfoMapper is excluded from paging.
        ignoreSet.add(SysInfoMapper.class.getName()+".*");
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        //环境上下文, 传递分页参数
        Page page = PageHandle.getPlatformPage();
        // With no page, or a closed one, both hooks pass the call through untouched.
        if(null == page || !page.isOpen()){
            return invocation.proceed();
        }
        //进入statement拦截器
        if(invocation.getTarget() instanceof StatementHandler){
            //分页页数或者额条目数有一个为0
            if(page.getPage()==0||page.getRows()==0){
                logger.warn("请求包含分页对象、但当前页数或每页条数为零、请确认。");
                return invocation.proceed();
            }
            StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
            //剥离代理，获取最原始的目标对象
            MetaObject metaStatementHandler = SystemMetaObject.forObject(statementHandler);
            // 分离代理对象链
            while (metaStatementHandler.hasGetter("h")) {
                Object hObject = metaStatementHandler.getValue("h");
                metaStatementHandler = SystemMetaObject.forObject(hObject);
            }
            // 分离最后一个代理对象的目标类
            while (metaStatementHandler.hasGetter("target")) {
                Object tObject = metaStatementHandler.getValue("target");
                metaStatementHandler = SystemMetaObject.forObject(tObject);
            }
            // "delegate" is the concrete handler held inside MyBatis's routing StatementHandler.
            MappedStatement mappedStatement = (MappedStatement) metaStatementHandler.getValue("delegate.mappedStatement");
            //检查是否过滤
            if(ignoreStatement(mappedStatement)){
                return invocation.proceed();
            }
            BoundSql boundSql = (BoundSql) metaStatementHandler.getValue("delegate.boundSql");
            //原始sql
            String sql = boundSql.getSql();
            //取得引擎执行器中的connection
            Connection connection = (Connection) invocation.getArgs()[0];
            //导出全表：先count统计一下，超出指定数量直接抛出异常
            if (isExportSql()) {
                int resultCount = getCount(sql,connection,mappedStatement,boundSql);
                if (resultCount > SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER) {
                    ExceptionUtil.throwAppException(
                        "导出条数不能超出["
                        +SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER
                        +"]"
                    );
                }
            }else {
                //在原有sql上面加分页语句
                metaStatementHandler.setValue("delegate.boundSql.sql", buildPageSql(sql, page));
                //设置总页数、前页数等分页参数
                this.setPageParameter(page, getCount(sql,connection,mappedStatement,boundSql));
            }
            // Clears the flag that setPageParameter checks, so later queries through the same page
            // object do not overwrite its total.
            page.setTotal(false);
            return invocation.proceed();
        }else if(invocation.getTarget() instanceof ResultSetHandler){
            // The query runs first; its row list is then stored on the page.
            Object result = invocation.proceed();
            page.setResult((List) result);
            //非全局分页只生效一次，取得结果后关闭
            if(!page.isGlobal()){
                page.open(false);
            }
            return result;
        }else{
            // plugin wraps only these two handler types, so other targets do not arrive here.
            return null;
        }
    }

    /**
     * 是否忽略该statement
     * @param mappedStatement 参数
     * @return 结果
     */
    private boolean ignoreStatement(MappedStatement mappedStatement) {
        for(String key: ignoreSet){
            if(antPathMatcher.match(key,mappedStatement.getId())){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * 是否为导出全部数据
     */
    private Boolean isExportSql() {
        // True only when a DataBus instance exists, it holds a Head, and that Head's model is
        // "expall".
        return null != DataBus.getUncheckInstance()
            && null != DataBus.getObject(Head.class)
            && "expall".equals(DataBus.getObject(Head.class).getModel());
    }

    /**
     * 查询总条数
     */
    private int getCount(String sql, Connection connection, MappedStatement mappedStatement, BoundSql boundSql) throws SQLException {
        // The original SQL is wrapped as a subquery. DefaultParameterHandler binds the same
        // parameters from boundSql, so its placeholders get the original values. A result with no
        // row leaves the count at 0.
        String countSql = "select count(1) from ("+sql+") ctmp ";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int totalCount = 0;
        try {
            ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement,boundSql.getParameterObject(),boundSql);
            pstmt = connection.prepareStatement(countSql);
            parameterHandler.setParameters(pstmt);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                totalCount = rs.getInt(1);
            }
        } catch (SQLException e) {
            logger.error("异常待处理",e);
            throw e;
        } finally {
            // Only the result set and statement are closed; the connection belongs to MyBatis.
            AmsIOUtils.close(rs,pstmt);
        }
        return totalCount;
    }

    @Override
    public Object plugin(Object target) {
        // 只包装StatementHandler和ResultSetHandler，其余直接返回目标本身,减少目标被代理的次数
        if (target instanceof StatementHandler||target instanceof ResultSetHandler) {
            return Plugin.wrap(target, this);
        } else {
            return target;
        }
    }

    @Override
    public void setProperties(Properties properties) {
    }

    private String buildPageSql(String sql, Page platformPage) {
        //判断自动化平台运行数据库
        String databaseId = AmsContextHolder.getSysContext().getDatabaseId();
        // Any database id other than Oracle's gets MySQL syntax.
        if (SysBaseDefine.DatabaseId.ORACLE.getCode().equals(databaseId)) {
            return buildPageSqlByOracle(sql,platformPage);
        }else{
            return buildPageSqlByMySQL(sql,platformPage);
        }
    }

    /**
     * 分页sql封装
     * @param sql 参数
     * @param page 参数
     * @return sql
     */
    private String buildPageSqlByOracle(String sql, Page page) {
        // rownum caps at endRow and row_id skips startRow rows. With startRow 10 and endRow 20,
        // rows 11 to 20 are returned.
        StringBuilder pageSql = new StringBuilder(200);
        pageSql.append("select * from ( select temp.*, rownum row_id from ( ");
        pageSql.append(sql);
        pageSql.append(" ) temp where rownum <= ").append(page.getEndRow());
        pageSql.append(") where row_id > ").append(page.getStartRow());
        return pageSql.toString();
    }

    // MySQL limit takes offset and count. With startRow 10 and endRow 20 this gives "limit 10,10".
    private String buildPageSqlByMySQL(String sql, Page page) {
        StringBuilder pageSql = new StringBuilder(200);
        pageSql.append("select temp.* from ( ");
        pageSql.append(sql);
        pageSql.append(" ) temp limit " + page.getStartRow() + "," + (page.getEndRow()-page.getStartRow()) + " ");
        return pageSql.toString();
    }

    /**
     * 为page对象赋值
     * @param page 参数
     * @param totalCount 参数
     */
    private void setPageParameter(Page page, int totalCount) {
        int totalPage = 0;
        if(page.isSetTotal()){
            page.setTotal(totalCount);
        }
        if(page.getRows()!=0){
            // Ceiling division: 25 rows at 10 per page gives 2 + 1 = 3 pages. A zero page size
            // leaves 0 pages.
            totalPage = totalCount / page.getRows() + ((totalCount % page.getRows() == 0) ? 0 : 1);
        }
        page.setPages(totalPage);
    }

}
