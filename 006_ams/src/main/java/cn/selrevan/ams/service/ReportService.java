/*
 * Runs a report's stored SQL with filters built from the caller's parameters, optionally paged.
 * Each select item's alias, or its name when it has no alias, is looked up in the parameter map.
 * Each match becomes a "column like ?" predicate, ANDed onto the query's existing WHERE clause
 * through the Druid Oracle parser, with its value bound as an argument. A total count is then run
 * with the same arguments, and when a platform page is present the query is wrapped in Oracle
 * rownum paging.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.repository.entity.CommReportMeta;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.util.SqlParserUtils;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.dialect.oracle.parser.OracleStatementParser;
import com.alibaba.druid.sql.parser.SQLExprParser;
import com.alibaba.druid.sql.parser.SQLParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ReportService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<Map<String, Object>> queryForList(CommReportMeta commReportMeta, Map<String, Object> paramMap) {		/**
		 * 报表模块查询 目前列名可以是表列原名，也可以是别名<br>
		 * 查询条件字段要在查询的列中选择可用
		 */
			Map<String, String> conditionMap = new HashMap<String, String>();
			// The keys of conditionMap are the column expressions to filter on. For "t.cust_name
			// as name" the key is "t.cust_name" and the value is read under "name"; without the
			// alias it is read under "cust_name". Parameters that match no select item are
			// ignored.
			List<SQLSelectItem> selectItems = SqlParserUtils.parserSelectItems(commReportMeta.getReportSql());
			selectItems.forEach(selectItem -> {
				if (selectItem.getExpr() instanceof SQLPropertyExpr) {
					SQLPropertyExpr expr = (SQLPropertyExpr) selectItem.getExpr();
					String filedName = (expr).getName();
					String filedAlias = null != selectItem.getAlias() ? selectItem.getAlias() : filedName;
					if(paramMap.containsKey(filedAlias)) {
						conditionMap.put(expr.toString(), (String) paramMap.get(filedAlias));
					} 
				} else {
					String filedName = selectItem.getExpr().toString();
					String filedAlias = null != selectItem.getAlias() ? selectItem.getAlias() : filedName;
					if(paramMap.containsKey(filedAlias)) {
						conditionMap.put(filedName, (String) paramMap.get(filedAlias));
					} 
				}

			});

			OracleStatementParser oracleStatementParser = new OracleStatementParser(commReportMeta.getReportSql());
			SQLSelectStatement sqlSelectStatement = (SQLSelectStatement) oracleStatementParser.parseSelect();
			if(sqlSelectStatement instanceof SQLSelectStatement) {
				StringBuffer constraintsBuffer = new StringBuffer();
				List<Object> conditionArgs = new ArrayList<Object>();
				// Predicates and arguments are appended in the same pass over the map, so the n-th
				// placeholder binds the n-th value. Each value is bound unchanged, so like matches
				// more than the exact string only through wildcards the value already holds.
				conditionMap.forEach((key,value)->{
					if(constraintsBuffer.length() > 0) {
						constraintsBuffer.append(" and ");
					}
					//条件值以绑定参数传入
					constraintsBuffer.append(key).append(" like ?");
					conditionArgs.add(String.valueOf(value));
				});

				SQLSelect sqlSelect = sqlSelectStatement.getSelect();
				SQLSelectQueryBlock query = (SQLSelectQueryBlock) sqlSelect.getQuery();
				SQLExpr whereExpr = query.getWhere();
				// With no matching parameters the WHERE clause is left as parsed; otherwise the
				// new predicates are ANDed with any existing condition.
				if(conditionMap.size() > 0) {
					SQLExprParser constraintsParser = SQLParserUtils.createExprParser(constraintsBuffer.toString(),
						"oracle");
					SQLExpr constraintsExpr = constraintsParser.expr();
					if(null == whereExpr) {
						query.setWhere(constraintsExpr);
					} else {
						SQLBinaryOpExpr newWhereExpr = new SQLBinaryOpExpr(whereExpr, SQLBinaryOperator.BooleanAnd, constraintsExpr);
						query.setWhere(newWhereExpr);

					}
				}
				List<Map<String, Object>> rt = new ArrayList<Map<String, Object>>();
				Page page = PageHandle.getPlatformPage();
				Object[] args = conditionArgs.toArray();
				// The count runs on the rewritten SQL with the same arguments, so the total
				// reflects the filters.
				Integer count = this.count(sqlSelect.toString(), args);
				if(null != page) {
					page.setTotal(count);
					rt= jdbcTemplate.queryForList(buildPageSql(sqlSelect.toString(),page), args);
				} else {
					rt = jdbcTemplate.queryForList(sqlSelect.toString(), args);
				}

				return rt;
			}

		return null;
	}

/**
 * 生成分页的sql
 */
private String buildPageSql(String sql, Page page) {
	StringBuilder pageSql = new StringBuilder(200);
	// Keeps rows with startRow < row_id <= endRow, so startRow 10 and endRow 20 return rows 11 to
	// 20. The upper limit goes inside and the lower bound outside, because Oracle's rownum cannot
	// be filtered by a lower bound at the level where it is assigned.
	pageSql.append("select * from ( select temp.*, rownum row_id from ( ");
	pageSql.append(sql);
	pageSql.append(" ) temp where rownum <= ").append(page.getEndRow());
	pageSql.append(") where row_id > ").append(page.getStartRow());
	return pageSql.toString();
}
/**
 * 查询记录数
 */
private Integer count(String sql) {
	return count(sql, new Object[0]);
}
/**
 * 查询记录数（带绑定参数）
 */
private Integer count(String sql, Object[] args) {
	String countSql = "select count(1) from ("+sql+")";
	int count = jdbcTemplate.queryForObject(countSql, Integer.class, args);
	return count;
}
	
}
