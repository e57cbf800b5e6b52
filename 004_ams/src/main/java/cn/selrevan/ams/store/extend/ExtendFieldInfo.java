/*
 * Maps one entity field name to its extension-table column name and its Java type.
 */
package cn.selrevan.ams.store.extend;

/**
 * 扩展字段信息: 实体字段名、扩展表字段名和字段类型
 */
public class ExtendFieldInfo {
    /**实体字段名*/
    private String fieldName;
    /**扩展表字段名*/
    private String columnName;
    /**字段类型*/
    private Class fieldClass;

    public ExtendFieldInfo(String fieldName, String columnName, Class fieldClass) {
        this.fieldName = fieldName;
        this.columnName = columnName;
        this.fieldClass = fieldClass;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Only the field name can change after construction; the column name and type stay as given.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public Class getFieldClass() {
        return fieldClass;
    }
}
