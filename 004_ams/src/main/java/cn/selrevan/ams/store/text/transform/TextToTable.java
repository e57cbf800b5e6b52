/*
 * Loads a delimited text file into a database table over JDBC, one inserted row per line. The
 * table's columns are read from the database metadata to build an INSERT with one placeholder per
 * column, or the sequence's nextval for the ID column when a sequence is set. Each line is split,
 * mapped to the registered file field names, optionally passed to an ImpDataBase check, and bound
 * column by column, with values for columns absent from the file taken from static data. Fields,
 * static data, sequence and format settings must be set before doImportProcess, which builds the
 * statement, commits every prtCount lines and at the end, and closes it. deleteData and
 * truncateData clear the target table separately and commit at once.
 */
package cn.selrevan.ams.store.text.transform;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将文本数据导入到数据表
 * 
 * 如文本中不存在某些列则需使用静态数据方式
 *
 * 1.适应于文本格式基本比较标准
 * 
 * 2.不适合于文本格式不规范的需求
 *
 */
public class TextToTable {
    private static final Logger logger = LoggerFactory.getLogger(TextToTable.class);
    /** 导入SQL */
    private StringBuffer insertSql = new StringBuffer();
    /** 表字段类/内容列表 */
    private List<ColumnInfo> tableFieldList = new ArrayList<ColumnInfo>();
    /**
     * Upper-cased file column names in the order they appear on each line; position i names the
     * i-th field of a line.
     */
    private List<String> fileFieldList = new ArrayList<String>();
    /**
     * Fallback values keyed by upper-cased column name, used for table columns that are not in
     * fileFieldList.
     */
    private Hashtable<String, String> staticData = new Hashtable<String, String>();
    /**
     * Created by init on each doImportProcess call and closed in its finally block.
     */
    private PreparedStatement pstatement = null;
    private Connection conn = null;
    private ImpDataBase dataCheck = null;
    /** 导入文本名称 */
    private String fileName = "";
    /** 导入表名 */
    private String tableName = "";
    /** 字段分割符 */
    private String sepertor = "\\|";
    /** 文本编码 */
    private String charsetName = "UTF-8";
    /** ID字段对应序列名（设置后ID字段自动使用序列填补） */
    private String sequence = null;
    /** 日期数据格式 */
    private String datePattern = "yyyyMMdd";
    /** 每1000行提交并打印一条信息 */
    private int prtCount = 1000;

    public TextToTable() {
    }

    /**
     * Only this path upper-cases the table name; setTableName stores the name as given.
     */
    public TextToTable(Connection conn, String tableName, String fileName) {
        this.conn = conn;
        this.tableName = tableName.toUpperCase();
        this.fileName = fileName;
    }

    /**
     * 初始化
     * 
     * @throws Exception
     */
    private void init() throws Exception {
        /** 获取表字段列表 */
        this.initInsertSql();

        /** 初始化PreparedStatement */
        pstatement = this.conn.prepareStatement(this.insertSql.toString());
    }

    /**
     * id自动填充序列
     * 
     * @param sequence
     */
    public void setSequenceForID(String sequence) {
        // Read by init through initInsertSql and again during binding, so it only takes effect if
        // set before doImportProcess is called.
        this.sequence = sequence;
    }

    /**
     * 导入数据
     * 
     * @return
     * @throws Exception
     */
    public int[] doImportProcess() throws Exception {
        long startTime = System.currentTimeMillis();
        long useTime = 0;

        // 初始化
        this.init();

        // Checked after init has prepared the statement, which is why the statement is closed
        // before throwing here.
        if (this.fileFieldList.size() == 0) {
            pstatement.close();
            throw new Exception("fileFieldList无数据字段");
        }

        if (this.tableFieldList.size() == 0) {
            throw new Exception("tableFieldList无数据字段");
        }

        BufferedReader in = null;
        int lineCount = 0;
        int validCount = 0;

        // There is no rollback: on failure, rows committed by earlier periodic commits stay in the
        // table.
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charsetName));
            // One map is reused for every line.
            Hashtable<String, String> map = new Hashtable<String, String>();

            logger.debug("开始处理 {}", fileName);

            String lineData;

            // Lines are split with limit -1, so trailing empty fields are kept: "a|b|" gives three
            // values, the last one empty.
            while (null != (lineData = in.readLine())) {
                lineCount = lineCount + 1;

                // 获取数值
                String[] values = lineData.split(this.sepertor, -1);

                // Cleared so entries from the previous line, including any the check added, cannot
                // leak into this row.
                map.clear();

                try {
                    // A line with fewer fields than fileFieldList throws
                    // ArrayIndexOutOfBoundsException here, which the catch below turns into an
                    // error naming the line; extra fields are ignored.
                    arrayValuesToHashtable(values, this.fileFieldList, map);

                    // 数据个性化处理
                    if (null != dataCheck) {
                        // A rejected line is skipped without an insert and does not reach the
                        // commit check below, so if it falls on a prtCount multiple that periodic
                        // commit is skipped.
                        if (dataCheck.dataCheckAndConvert(map) == UtilsCommon.CHECK_RETURN_CODE_FAIL) {
                            continue;
                        }
                    }

                    // 将数据更新到preparedStatement
                    this.setValues2PreparedStatement(map);

                    // 执行更新操作
                    pstatement.executeUpdate();
                    // Counts only rows actually inserted; lineCount counts every line read,
                    // rejected ones included.
                    validCount = validCount + 1;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    // Any failing line aborts the whole import; lineCount is 1-based, so the first
                    // line is reported as 1.
                    throw new Exception("文件 [" + fileName + "] 行数 [" + lineCount + "]解析错误" + e.getMessage());
                }

                if (prtCount != 0) {
                    if (lineCount % prtCount == 0) {
                        conn.commit();
                        logger.debug("已处理行数 {} @时间 {} ", lineCount, new java.util.Date());
                    }
                }
            }

            conn.commit();
            logger.info("总处理行数 {} 有效条数 {} @时间 {} ", lineCount, validCount, new java.util.Date());
        } finally {
            if (null != in) {
                in.close();
            }
            if (null != pstatement) {
                pstatement.close();
            }
        }

        useTime = System.currentTimeMillis() - startTime;
        // For example, 125430 ms is logged as 2 min, 5 s, 430 ms.
        logger.info("耗时: {} 分 {} 秒 {} 毫秒", useTime / 1000 / 60, useTime / 1000 % 60, useTime % 1000);

        // Element 0 is the number of lines read; element 1 is the number of rows inserted.
        return new int[]{lineCount, validCount};
    }

    /**
     * 数组转换为HashTable
     * 
     * 字段名统一大写
     * 
     * @param values
     * @param fields
     * @param map
     */
    private void arrayValuesToHashtable(String[] values, List<String> fields, Hashtable<String, String> map) {
        // Iterates over the registered field names, not over the values, and trims each value
        // before storing it under the upper-cased name.
        for (int i = 0; i < fields.size(); i++) {

            String fieldName = fields.get(i);
            String value = values[i].trim();

            map.put(fieldName.toUpperCase(), value);
        }
    }

    /**
     * 将数据更新到preparedStatement
     * 
     * @param map
     * @throws Exception
     */
    private void setValues2PreparedStatement(Hashtable<String, String> map) throws Exception {
        pstatement.clearParameters();

        // Counts JDBC placeholders only, which is why it can lag behind the column index.
        int paramIndex = 0;

        for (int i = 0; i < this.tableFieldList.size(); i++) {
            ColumnInfo columnInfo = this.tableFieldList.get(i);

            paramIndex = paramIndex + 1;

            // An ID column filled by sequence.nextval has no placeholder, so the index is stepped
            // back. With columns ID, NAME, AGE and a sequence set, NAME binds to 1 and AGE to 2.
            if (("id".equalsIgnoreCase(columnInfo.getColumnName()) && !UtilsCommon.isEmpty(sequence))) {
                paramIndex = paramIndex - 1;
            } else {
                String value = "";

                // Metadata column names are upper-cased, matching the upper-cased entries of
                // fileFieldList.
                int indexOfLine = this.fileFieldList.indexOf(columnInfo.getColumnName());

                if (indexOfLine < 0) {
                    // 从静态变量中获取
                    value = this.getStaticData(columnInfo.getColumnName());
                } else {
                    // 从文本数据中获取
                    value = map.get(columnInfo.getColumnName());
                }

                // When static data gives nothing, the row map is tried, which holds the file
                // fields plus anything the check put there.
                if (UtilsCommon.isEmpty(value)) {
                    value = map.get(columnInfo.getColumnName());
                }

                try {
                    switch (columnInfo.getDataType()) {
                        case Types.CHAR :
                        case Types.VARCHAR : {
                            // Bound as is, so an absent value is passed as null.
                            pstatement.setString(paramIndex, value);
                            break;
                        }
                        case Types.NUMERIC :
                        case Types.DECIMAL : {
                            // An empty numeric value is stored as 0, as it is for INTEGER and
                            // SMALLINT.
                            if (UtilsCommon.isEmpty(value)) {
                                value = "0";
                            }

                            // A non-numeric text throws NumberFormatException, which fails the
                            // line and therefore the import.
                            pstatement.setDouble(paramIndex, Double.parseDouble(value));
                            break;
                        }
                        case Types.INTEGER :
                        case Types.SMALLINT : {
                            if (UtilsCommon.isEmpty(value)) {
                                value = "0";
                            }

                            // Decimals such as "12.5" or values outside int range throw and abort
                            // the import.
                            pstatement.setInt(paramIndex, Integer.parseInt(value));
                            break;
                        }
                        case Types.DATE : {
                            // An empty or absent date is stored as null.
                            if (UtilsCommon.isEmpty(value)) {
                                pstatement.setNull(paramIndex, Types.DATE);
                                break;
                            }

                            // Parsed with datePattern; text that does not fit the pattern raises
                            // the date format error.
                            pstatement.setDate(paramIndex, new java.sql.Date(stringToDate(value).getTime()));
                            break;
                        }
                        case Types.TIMESTAMP : {
                            // The file value is ignored; every TIMESTAMP column gets the time at
                            // which the row is bound.
                            pstatement.setTimestamp(paramIndex, new Timestamp(System.currentTimeMillis()));
                            break;
                        }
                        default : {
                            // Any other JDBC type, for example BIGINT, fails the row with the
                            // column's type details.
                            throw new Exception("没有匹配的字段类型: COLUMN=" + columnInfo.getColumnName().toUpperCase() + ", " + "DATA_TYPE=" + columnInfo.getDataType() + ", " + "TYPE_NAME=" + columnInfo.getTypeName() + ", " + "VALUE=" + value);
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    // Logged here, then logged again and wrapped with the line number by
                    // doImportProcess.
                    throw e;
                }
            }
        }
    }

    /**
     * 按条件删除数据
     * 
     * @param where
     * @throws Exception
     */
    public void deleteData(String where) throws Exception {
        Statement stmt = null;
        // where is appended verbatim after the keyword, so it must be a complete SQL condition;
        // the delete is committed immediately.
        String deleteSql = "delete from " + tableName + " where " + where;

        try {
            stmt = conn.createStatement();

            int deleteCount = stmt.executeUpdate(deleteSql);

            logger.debug("删除总行数 {} @时间 {}", deleteCount, new java.util.Date());

            conn.commit();
        } finally {
            if (null != stmt) {
                stmt.close();
            }
        }
    }

    /**
     * 清空表
     * 
     * @throws Exception
     */
    public void truncateData() throws Exception {
        Statement stmt = null;
        String truncateSql = "truncate table " + tableName + " ";
        // The count is taken before truncating and is used only for the log message.
        String countSql = "select count(*) from " + tableName + " ";
        int deleteCount = 0;

        try {
            stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery(countSql);

            if (rs.next()) {
                deleteCount = rs.getInt(1);
            }

            stmt.executeUpdate(truncateSql);

            logger.debug("删除总行数 {} @时间 {}", deleteCount, new java.util.Date());

            conn.commit();
        } finally {
            if (null != stmt) {
                stmt.close();
            }
        }
    }

    /**
     * 获取导入SQL
     * 
     * @throws Exception
     */
    private void initInsertSql() throws Exception {
        // Columns come back in the driver's metadata order, which fixes both the column list and
        // the placeholder order.
        DatabaseMetaData dbMetaData = conn.getMetaData();

        ResultSet rsColumns = null;

        try {
            // 初始化StringBuffer
            insertSql.setLength(0);
            // Reset so that running the import again does not append to the previous statement or
            // column list.
            tableFieldList.clear();

            rsColumns = dbMetaData.getColumns(null, null, tableName.toUpperCase(), null);

            insertSql.append("insert into " + tableName + " (");

            StringBuffer columnNames = new StringBuffer();
            int columnCount = 0;

            while (rsColumns.next()) {
                // Upper-cased so that lookups against file fields and static data keys match.
                String columnName = rsColumns.getString("COLUMN_NAME").trim().toUpperCase();

                if (columnCount > 0) {
                    columnNames.append(",");
                }

                columnCount = columnCount + 1;

                columnNames.append(columnName);

                String typeName = rsColumns.getString("TYPE_NAME");
                int dataType = rsColumns.getInt("DATA_TYPE");

                ColumnInfo columnInfo = new ColumnInfo(columnName, typeName, dataType);

                tableFieldList.add(columnInfo);
            }

            // No columns returned means no table was found under the upper-cased name.
            if (0 == columnCount) {
                throw new Exception("数据表[" + tableName + "]不存在");
            }

            insertSql.append(columnNames).append(") values(");

            for (int i = 0; i < this.tableFieldList.size(); i++) {
                if (i > 0) {
                    insertSql.append(",");
                }

                ColumnInfo columnInfo = this.tableFieldList.get(i);

                // For example, with sequence SEQ this produces "insert into T (ID,NAME)
                // values(SEQ.nextval,?)".
                if (("id".equalsIgnoreCase(columnInfo.getColumnName()) && !UtilsCommon.isEmpty(this.sequence))) {
                    insertSql.append(this.sequence + ".nextval");
                } else {
                    insertSql.append("?");
                }
            }

            insertSql.append(")");

            columnNames.setLength(0);
            columnNames = null;
        } finally {
            if (null != rsColumns) {
                rsColumns.close();
            }
        }
    }

    /**
     * 分割字符串
     * 
     * @param value
     * @param regex
     * @return
     */
    public String[] split(String value, String regex) {
        // Delegates with addNull false, so empty fields are dropped.
        return split(value, regex, false);
    }

    /**
     * Every character of regex is a separator on its own; it is not a regex. With addNull, empty
     * fields are kept, so "a||b" gives [a, "", b] and "a|" gives [a, ""]. Without it, "a||b" gives
     * [a, b]. Every result is trimmed. A separator between an odd number of double quotes belongs
     * to the field, so "a|\"b|c\"" gives [a, "b|c"] with the quotes kept.
     */
    public String[] split(String value, String regex, boolean addNull) {
        Vector<String> vector = new Vector<String>();

        String tmp = "";
        // Counts double quotes in the current field; it is reset whenever a field is emitted.
        int marks = 0;
        boolean added = false;

        for (int i = 0; i < value.length(); i++) {
            added = false;
            // 获取当前字符
            char ch = value.charAt(i);

            // 当前字符是否为分割符
            boolean isInRegex = false;

            for (int j = 0; j < regex.length(); j++) {
                if (regex.charAt(j) == ch) {
                    isInRegex = true;
                    break;
                }
            }

            if (isInRegex) {
                // An odd count means an opening quote has not been closed yet, so the separator
                // stays in the field.
                if (marks != 0 && marks % 2 != 0) {
                    // marks为奇数时分割符视为字符串一部分
                    tmp = tmp + value.charAt(i);
                } else {
                    if (addNull) {
                        added = true;
                        vector.add(tmp);
                        tmp = "";
                        marks = 0;
                    } else if (tmp.length() != 0) {
                        added = true;
                        vector.add(tmp);
                        tmp = "";
                        marks = 0;
                    }

                    // Handles a separator as the last character, which the loop would otherwise
                    // never follow with a field.
                    if (i == value.length() - 1) {
                        if (addNull) {
                            added = true;
                            vector.add(tmp);
                            tmp = "";
                            marks = 0;
                        } else if (tmp.length() != 0) {
                            added = true;
                            vector.add(tmp);
                            tmp = "";
                            marks = 0;
                        }
                    }
                }
            } else {
                if (ch == '"') {
                    marks++;
                }
                tmp = tmp + value.charAt(i);
            }
        }

        // added is set only when the last character emitted a field, so the remaining text is not
        // added twice. For an empty input the loop never runs: addNull gives [""], otherwise an
        // empty array.
        if (!added) {
            // 数据结尾的情况
            if (!addNull) {
                if (tmp.length() != 0) {
                    vector.add(tmp);
                }
            } else {
                vector.add(tmp);
            }
        }

        String[] result = new String[vector.size()];

        for (int i = 0; i < vector.size(); i++) {
            result[i] = vector.get(i).toString().trim();
        }

        return result;
    }

    /**
     * 将字符串内容转换为日期
     * 
     * @param string
     * @return
     * @throws Exception
     */
    public Date stringToDate(String string) throws Exception {
        // Binding never calls this with an empty value, since empty DATE columns are set to null
        // first.
        if (string == null) {
            return null;
        }

        // A new formatter is built on each call, so no parser state is shared between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);

        try {
            // parse reads from the start of the string and need not consume all of it.
            return simpleDateFormat.parse(string);
        } catch (ParseException e) {
            // The ParseException detail is not carried into the new exception.
            throw new Exception("数据日期格式错误");
        }
    }

    /**
     * 添加文件字段
     * 
     * @param fieldName
     */
    public void addFileField(String fieldName) {
        // The order of calls fixes each field's position on a line.
        this.fileFieldList.add(fieldName.toUpperCase());
    }

    /**
     * 批量添加文件字段
     * 
     * @param fieldNames
     */
    public void addFileFields(String fieldNames) {
        // Names are not trimmed, so "a, b" registers " B", which never matches a column named B.
        String[] fields = fieldNames.split(",");

        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].toUpperCase();

            this.fileFieldList.add(fieldName);
        }
    }

    /**
     * 增加静态数据
     * 
     * @param key
     * @param value
     */
    public void setStaticData(String key, String value) {
        // The key is upper-cased so it matches the upper-cased metadata column names.
        staticData.put(key.toUpperCase(), value);
    }

    /**
     * 获取静态数据
     * 
     * @param key
     * @return
     */
    public String getStaticData(String key) {
        // Lookup is case-insensitive because the key is upper-cased the same way.
        return staticData.get(key.toUpperCase());
    }

    /**
     * 添加数据检查类
     * 
     * @param dataCheck
     */
    public void addDataCheck(ImpDataBase dataCheck) {
        // Only one check is kept; a later call replaces the earlier one.
        this.dataCheck = dataCheck;
    }

    /**
     * 设置文件名称
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 设置表名称
     * 
     * @param tableName
     */
    public void setTableName(String tableName) {
        // Unlike the constructor this keeps the case; the metadata lookup upper-cases it, but the
        // generated SQL uses it as given.
        this.tableName = tableName;
    }

    /**
     * 设置日期格式（默认"yyyyMMdd"）
     * 
     * @param datePattern
     */
    public void setDatePattern(String datePattern) {
        // Read by stringToDate on every call, so a change affects all later parses.
        this.datePattern = datePattern;
    }

    /**
     * 设置输出信息间隔行数
     * 
     * @param count
     */
    public void setPrtCount(int count) {
        // 0 turns off periodic commits and progress logging.
        this.prtCount = count;
    }

    /**
     * 设置字符编码（默认"UTF-8"）
     * 
     * @param charsetName
     */
    public void setCharsetName(String charsetName) {
        // Passed to InputStreamReader when the import opens the file; an unknown name makes the
        // import fail.
        this.charsetName = charsetName;
    }

    /**
     * 设置字段间隔符
     * 
     * @param sepertor
     */
    public void setSepertor(String sepertor) {
        // Used as a regular expression by String.split, so a pipe must be escaped as in the
        // default; an unescaped "|" matches the empty string and splits between every character.
        this.sepertor = sepertor;
    }
}
