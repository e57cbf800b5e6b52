/*
 * Database helpers built on Spring's JdbcUtils metadata access. getDatabaseName reduces the JDBC
 * product name to a SysBaseDefine.DatabaseId code, and isTableExist searches the current catalog
 * and schema of the DataSource bean. Metadata failures are rethrown as AppException.
 */
package cn.selrevan.ams.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.support.exception.AppException;

/**
 * 数据库工具
 */
public final class AmsDataBaseUtils {

    private AmsDataBaseUtils() {
    }

    /**
     * 数据库是否可用, 取 SysBaseDefine.DATABASE_AVAILABLE
     */
    public static boolean databaseAvailable() {
        // A null flag counts as unavailable.
        return Boolean.TRUE.equals(SysBaseDefine.DATABASE_AVAILABLE);
    }

    /**
     * 数据库类型, 返回 SysBaseDefine.DatabaseId 的代码: mysql(含MariaDB)、oracle 或 h2
     *
     * @param dataSource 数据源
     */
    public static String getDatabaseName(DataSource dataSource) {
        String productName;
        try {
            // extractDatabaseMetaData obtains a connection and releases it after the callback.
            productName = JdbcUtils.extractDatabaseMetaData(dataSource, DatabaseMetaData::getDatabaseProductName);
        } catch (MetaDataAccessException e) {
            throw new AppException("获取数据库类型失败", e);
        }
        String name = productName.toLowerCase();
        // "mariadb" contains none of the codes, so it is mapped to MySQL before the loop.
        if (name.contains("mariadb")) {
            return SysBaseDefine.DatabaseId.MYSQL.getCode();
        }
        // The first enum code found as a substring wins; for example, the product name "Oracle"
        // lowercases to "oracle" and matches that code.
        for (SysBaseDefine.DatabaseId databaseId : SysBaseDefine.DatabaseId.values()) {
            if (name.contains(databaseId.getCode())) {
                return databaseId.getCode();
            }
        }
        throw new AppException("不支持的数据库[" + productName + "]");
    }

    /**
     * 当前库(schema)中是否存在该表, 表名不区分大小写
     *
     * @param tableName 表名
     */
    public static Boolean isTableExist(String tableName) {
        DataSource dataSource = AppContext.getBean(DataSource.class);
        try {
            return JdbcUtils.extractDatabaseMetaData(dataSource, metaData -> {
                Connection connection = metaData.getConnection();
                // Identifier case folding differs between databases, and the metadata lookup may
                // match case-sensitively. Given "t_user", the lookup tries "t_user", "T_USER" and
                // "t_user".
                String[] names = {tableName, tableName.toUpperCase(), tableName.toLowerCase()};
                for (String name : names) {
                    try (ResultSet rs = metaData.getTables(connection.getCatalog(), connection.getSchema(), name, null)) {
                        while (rs.next()) {
                            // The table name argument of getTables is a LIKE pattern in which "_"
                            // matches any character, so each hit is checked for an exact,
                            // case-insensitive match.
                            if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                                return Boolean.TRUE;
                            }
                        }
                    }
                }
                return Boolean.FALSE;
            });
        } catch (MetaDataAccessException e) {
            throw new AppException("查询数据表[" + tableName + "]失败", e);
        }
    }
}
