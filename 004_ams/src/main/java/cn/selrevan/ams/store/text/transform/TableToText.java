/*
 * Exports the rows of a JDBC query to a delimited text file. Fields, table, connection and options
 * are set first, and addDataCheck must supply an ExpDataBase checker. doExportProcess calls
 * initSelectSql to build the SELECT (or take a user query), then loads each row's field values
 * into the shared staticData map, where the checker may rewrite or reject them. Rows that pass are
 * joined with the separator and written one per line; an optional ".OK" marker file follows a
 * finished export. The method returns the total row count and the written row count.
 */
package cn.selrevan.ams.store.text.transform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableToText {  
	/**
	 * 日志记录 
	 */
	private static final Logger logger = LoggerFactory.getLogger(TableToText.class);
	
    /**
     * The constructor upper-cases this, setTableName does not; the FROM clause uses it as stored.
     */
    private String     tableName        = "";       
    
    private String     fileName         = "";
    
    private String     sepertor         = "|";
    
    /**
     * When non-blank it is run as written and no field list is derived from it.
     */
    private String     userSelectSql    = "";
    
    /**
     * Appended verbatim after the table name and a space, so it carries its own WHERE keyword,
     * e.g. "WHERE STATUS='1'".
     */
    private String     whereStr        = "";
    
    private boolean    isOKfile         = false;  //是否生成同名的OK文件

    private boolean    isAppend         = false;  //文件追加模式

    private StringBuffer selectSql      = new StringBuffer();  
    
    /**
     * Columns found in the table metadata; used only to validate the file field list.
     */
    private List<ColumnInfo> tableFieldList = new ArrayList<ColumnInfo>();    
    
    /**
     * Upper-cased column names, or literal fields written as "<text>" whose inner text becomes a
     * constant value.
     */
    private List<String> fileFieldList  = new ArrayList<String>();
    
    /**
     * Per-row map keyed by upper-cased field name, passed to the checker, which may change values
     * in place; cleared after every row.
     */
    private Hashtable<String,String> staticData = new Hashtable<String, String>();
    
    private Connection conn              = null;
    
    private ExpDataBase dataCheck        = null;
    
    /**
     * Used both when clearing the file and when writing rows.
     */
    private String     charsetName       = "GBK";
  
    //default constructor  
    public TableToText(){

    }

    //more constructor  
    public TableToText(Connection conn,String fieldNames,String tableName,String fileName){
        this.conn = conn;
        // A null table name throws NullPointerException here.
        this.tableName = tableName.toUpperCase();
        this.fileName = fileName;
        this.setFileFields(fieldNames);
    }
    
    public int[] doExportProcess() throws Exception{  
    	//记录程序开始时间    		
		long startTime = System.currentTimeMillis();
		long useTime   = 0;
        
        // Checked before any SQL is built or run.
        if(null == dataCheck){
            throw new Exception("请设置 addDataCheck");
        }
        
        this.initSelectSql();          //初始化sql  
        
        ResultSet rs = null;            //记录集
        Statement state = null;         //语句
        BufferedWriter writer = null;   //文件写入

        int lineCount = 0;              //总记录数
        int validCount = 0;             //有效行数
        try {            
            state = conn.createStatement();
            rs = state.executeQuery(selectSql.toString());

	        File tempFile = new File(fileName);
	        
	        // The file is emptied unless appending to an existing file.
	        if(!isAppend || !tempFile.exists()){
	        	UtilsCommon.writeStringToFile(tempFile, "",charsetName);  //先清空文件
	        }
	        
	        // The stream always opens in append mode, because any truncation has already been done
	        // above.
	        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile, true), charsetName));  
            
	        //行数据循环
	        boolean firstLine = true;
            while (rs.next()) { 
            	
				lineCount ++; //总记录数

				int checkCode = UtilsCommon.CHECK_RETURN_CODE_SUCCESS;  //行检查值，默认成功
            	
            	StringBuffer buffer = new StringBuffer(1000);    //文本内容
	            //列字段循环
	            for (int i = 0; i < fileFieldList.size(); ++i) {
	                String filidName = fileFieldList.get(i);
	                String filidValue = null;
	                // Example: "<01>" becomes key and value "01", with no column read.
	                if (filidName.matches("<.*>")) {  //构造字段，取尖括号内的内容作为值
	                    filidName = filidName.substring(1, filidName.length() - 1);
	                    filidValue = filidName;
	                } else {
	                    Object columnValue = rs.getObject(filidName);
	                    // SQL NULL is written as an empty field.
	                    filidValue = null == columnValue ? "" : columnValue.toString();
	                }
	                staticData.put(filidName.toUpperCase(), filidValue);
	                // The checker runs after each field, not once per row, and only the code from
	                // the last field's call decides whether the row is kept.
	                checkCode = dataCheck.dataCheckAndConvert(staticData);			        
			        
	                buffer.append(staticData.get(filidName.toUpperCase())).append(sepertor);
	            }
	            
	            // Rejected rows are still counted in lineCount.
	            if(checkCode != UtilsCommon.CHECK_RETURN_CODE_SUCCESS){  //检查非成功，则跳过循环
					staticData.clear();  //清空容器，防止有脏数据留存
	            	continue;
	            }
	            
	            // Example: "A|B|" becomes "A|B"; the separator's length is used, so
	            // multi-character separators work.
	            buffer.delete(buffer.toString().length() - sepertor.length(), buffer.length());  //去除尾部 sepertor
	            
	            // A newline goes before each row except the first, and before the first too when
	            // appending to a non-empty file, so the file never ends with a newline and new
	            // rows never join the previous last line.
	            if(!firstLine || (isAppend && tempFile.length() > 0)){
	            	writer.newLine();
	            }
	            
	            firstLine = false;
            	
                writer.write(buffer.toString());
                
                staticData.clear();  //清空容器，防止有脏数据留存

				// Rows skipped by the checker count in lineCount but not here.
				validCount ++; //有效行数

				if (lineCount % 10000 == 0) {
					logger.debug("已处理行数 {} @时间 {}", lineCount, new Date()); // 每10000行记录一次
				}          

            }
       
            writer.flush();
           
            if(isOKfile){
	        	// Example: "out.txt" gives "out.txt.OK".
	        	final String OKpath = fileName.concat(".OK");
	        	File OKfile = new File(OKpath);
	        	// Reached only if every row was written and flushed without an exception.
	        	OKfile.createNewFile();
	        }    
            
        } catch (Exception e) {
        	// Errors are logged and rethrown, so the caller sees the export failed.
        	logger.error(e.getMessage(),e);
        	// The exception is logged and rethrown; the finally block still closes the resources.
        	throw e;
        }finally{    
        	
            if(null != rs){
            	rs.close();
            }
            if(null != state){
            	state.close();
            }
            if(null != writer){
            	writer.close();
            }
        }

    	useTime = System.currentTimeMillis() - startTime; 
    	
		// Example: useTime 125300 ms logs as 2 min, 5 s, 300 ms.
		logger.debug("耗时: {} 分 {} 秒 {} 毫秒",useTime/(1000*60),(useTime/1000)%60,(useTime%1000));
        
        return new int[]{lineCount,validCount};
    }  
    
    /** 初始化系统表中的字段信息
     * 
     * 若字段不存在，抛出异常  
     */  
    private void initSelectSql() throws Exception{
        
        // A user query skips metadata lookup and field validation entirely.
        if(userSelectSql.trim().length() > 0){  //设置了用户自定义sql
            selectSql.setLength(0);// 重置selectSql
            selectSql.append(userSelectSql);
            return;
        }
        
        DatabaseMetaData dbMetaData = conn.getMetaData();
        ResultSet rsColumns = null;
        
        boolean nullField = false;  //空fileFields标志
        
        try{
        	
	        // An empty field list means every column of the table is exported.
	        if(fileFieldList.size() == 0){  //文件字段为空时置标志
	        	nullField = true;
	        }
	        
			selectSql.setLength(0);// 重置selectSql  
	        
	        //查询表名，大小写敏感，大写字母区分，此处默认表名大写
	        rsColumns = dbMetaData.getColumns(null, null, tableName.toUpperCase(), null);  
	        
	        if (rsColumns == null){
	            throw new Exception("表名["+tableName+"]不存在");
	        }
	              
	        selectSql.append("SELECT ");
	        StringBuffer columnNames = new StringBuffer();
	        
	        int columnCount = 0; //总字段计数
	        
	        while (rsColumns.next()){
	        	
	            final String columnName = rsColumns.getString("COLUMN_NAME").trim().toUpperCase(); //字段名称
	            
	            // Columns not named in the field list are skipped, unless the list is empty.
	            if (!fileFieldList.contains(columnName) && !nullField) {/* fileFileds中不存在 columnName,且不为空域 */
	                continue;  //跳过该字段
	            }
	            
	            // A comma goes before every kept column except the first.
	            if(columnCount > 0){
		            columnNames.append(",");  
	            }
	            
	            columnCount ++;
	            
	            columnNames.append(columnName);  
	            
	            final String typeName = rsColumns.getString("TYPE_NAME"); //字段类型名称
	            final int dataType = rsColumns.getInt("DATA_TYPE");       //字段数据类型
	            ColumnInfo columnInfo = new ColumnInfo(columnName, typeName, dataType);  
	            tableFieldList.add(columnInfo);  
	        }
	        
	        // Example: fields ID and NAME on table T give "SELECT ID,NAME FROM T".
	        selectSql.append(columnNames +" FROM " + tableName);  
	        
            selectSql.append(" "+whereStr);
	        
	        columnNames.setLength(0);            
	        columnNames = null;
        }finally{
			if (null != rsColumns) {
				rsColumns.close();
			}
        }
        
        /**字段比较： fileFieldList 内容必须在 tableFieldList内*/  
        if(fileFieldList.size() > tableFieldList.size()){  
        	
        	List<String> tableFieldNameList = new ArrayList<String>();
	        
	        for (int j = 0; j < tableFieldList.size(); j++){ 
	            ColumnInfo columnInfo = tableFieldList.get(j);
	            tableFieldNameList.add(columnInfo.getColumnName());
	        }
	        
	        //遍历检查文件字段
	        for (int i = 0; i < fileFieldList.size(); i++){ 
	        	final String fieldName = fileFieldList.get(i);	    	        
	            if (!tableFieldNameList.contains(fieldName) && !fieldName.matches("<.*>")){  //构造字段不算
	                throw new Exception("tableFieldList中字段: "+fieldName +" 在表中不存在"); 
	            }  
	        }  
        }
        
        if (selectSql.toString().trim().length() == 0){
            throw new Exception("请检查参数 tableName,fileFields 或 userSelectSql");
        }
        
        // Takes the text between SELECT and the " FROM " before the table name: "SELECT ID,NAME FROM T"
        // yields "ID,NAME", and a column such as DATE_FROM stays whole. If no column matched, this
        // stays empty and no fields are added.
        if(fileFieldList.size() == 0){  //如果未指定文件字段，则自动解析
        	
        	String tempSql = selectSql.toString().toUpperCase();
        	tempSql = tempSql.substring(tempSql.indexOf("SELECT") + 6, tempSql.indexOf(" FROM ")).trim();
        	this.setFileFields(tempSql);
        }

        logger.debug(selectSql.toString());
    }  

    /**   
     * 
    * @desc       : 设置文件列字段名
    * @param      : fieldName 字段名,不区分大小写
     */
    public void addFileField(String fieldName){
		// Unlike setFileFields, this upper-cases literal fields too: "<abc>" is stored as "<ABC>".
		fileFieldList.add(fieldName.toUpperCase()); 
    }
    
    /**
    * @desc    : 设置多个文件字段名
    * @param   : fieldNames 字段名,多个以逗号分隔
    */
    public void setFileFields(String fieldNames){
    	if(fieldNames.trim().length() == 0 ){
    		return;
    	}
        // The pieces are not trimmed, so "ID, NAME" yields " NAME" with a leading space.
        final String[] fields = fieldNames.trim().split(",");
        for(int i = 0;i < fields.length;i ++){
        	final String fieldName = fields[i];
        	// Literal fields keep their case, so "<abc>" writes "abc".
        	if(fieldName.matches("<.*>")){
        		fileFieldList.add(fieldName);  //构造字段	
        	}else{
                fileFieldList.add(fieldName.toUpperCase());
        	}
        }
    }
    
    public void setUserSelectSql(String userSelectSql) {
        this.userSelectSql = userSelectSql;
    }

     
    /** 
     * 设置dataCheck
     * @param dataCheck 
     */  
    public void addDataCheck(ExpDataBase dataCheck) {  
        this.dataCheck = dataCheck;  
    }  
      
    /** 
     * 定义表名 
     * @param tableName 表名 
     */  
    public void setTableName(String tableName) {  
        // Stored as given; only the metadata lookup upper-cases it.
        this.tableName = tableName;  
    }  
      
    /** 
     * 定义导出文件名 
     * @param fileName 文件名 
     */  
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 
     * 设置数据库连接 
     * @param conn 
     */  
    public void setConn(Connection conn) {  
        this.conn = conn;  
    }
    
    /** 
     * 定义导出数据的分隔符号 
     * @param sepertor 分隔符 
     */  
    public void setSepertor(String sepertor) {  
        // Also used when the trailing separator is stripped from each row.
        this.sepertor = sepertor;  
    }  

    /** 
     * 设置导出的文件增加 OK文件 
     * @param isOKfile 
     */  
    public void setOKfile(boolean isOKfile) {  
        this.isOKfile = isOKfile;  
    }  

    /** 
     * 设置是否追加到文件内容后 
     * @param isAppend 
     */  
    public void setAppend(boolean isAppend) {  
        this.isAppend = isAppend;  
    }   
    
    /** 
     * 设置where条件 
     * @param whereStr 
     */ 
    public void setWhereStr(String whereStr) {  
        this.whereStr = whereStr;  
    }
    
    public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
}
