package cn.selrevan.ams.util;

import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.parser.SQLParserUtils;
import com.alibaba.druid.util.JdbcConstants;

import java.util.List;

/**
 * SQL解析工具(基于druid)
 *
 */
public class SqlParserUtils {

    /**
     * 解析查询语句的查询列
     * <p>
     * The statement is parsed with the Oracle dialect, as ReportService does. The sql must be a
     * single select block; a UNION query has no single block and fails the assertion.
     *
     * @param sql 查询语句
     * @return 查询列(含别名)
     */
    public static List<SQLSelectItem> parserSelectItems(String sql) {
        SQLSelectStatement statement = (SQLSelectStatement) SQLParserUtils
                .createSQLStatementParser(sql, JdbcConstants.ORACLE).parseSelect();
        SQLSelectQueryBlock queryBlock = statement.getSelect().getQueryBlock();
        AmsAssert.notNull(queryBlock, "查询语句必须为单个select块");
        return queryBlock.getSelectList();
    }
}
