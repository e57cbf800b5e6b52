/*
 * Immutable holder for one column's name, database type name and JDBC type code, all fixed at
 * construction.
 */
package cn.selrevan.ams.store.text.transform;

/**
 * 数据表字段信息, 取自 DatabaseMetaData.getColumns
 */
public class ColumnInfo {
    /** 字段名 */
    private final String columnName;
    /** 字段类型名称(TYPE_NAME) */
    private final String typeName;
    /** 字段数据类型(DATA_TYPE, java.sql.Types) */
    private final int dataType;

    public ColumnInfo(String columnName, String typeName, int dataType) {
        this.columnName = columnName;
        this.typeName = typeName;
        this.dataType = dataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Compare this value against java.sql.Types constants rather than the type name, which varies
     * between databases.
     */
    public int getDataType() {
        return dataType;
    }
}
