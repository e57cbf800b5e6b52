/*
 * Holds the extension-table mapping for one or more entity classes, plus a default handler that
 * queries, updates, inserts and deletes rows in that table over JDBC. A caller sets the table
 * name, primary-key naming and column-to-field list through chained setters, then calls submit.
 * Submit fills in missing field names, adds the primary key as a field, sorts the fields by name,
 * generates an extension subclass for each entity and registers a separate copy of the config for
 * each entity class with AmsExtendConfig. The default handler looks the config up again by entity
 * class on every call, so it only works for classes registered by submit. Its update checks for an
 * existing row through query and falls back to insert.
 */
package cn.selrevan.ams.store.extend;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsBeanUtils;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 针对某个实体的扩展配置(单个entity)
 */
public class ExtendConfigInfo {
    /**对应实体Class*/
    private Class entityClass;
    /**实体对应的扩展字段Class*/
    private Class extendClass;
    /**指向扩展表的名字*/
    private String tableName;
    /**数据库扩展表主键字段名*/
    private String primaryKeyColumnName = "ID";
    /**实体主键字段名*/
    private String primaryKeyFieldName = "id";
    /**配置的多个字段信息列表*/
    private List<ExtendFieldInfo> fieldInfos = new ArrayList<>();
    /**扩展实体新增、查询、更新、删除策略*/
    private ExtInfoHandle extInfoHandle = new ExtInfoHandle() {
        /**查询扩展字段信息*/
        @Override
        public Object query(Class entityClass,Integer primaryKey){
            //app上下文环境
            JdbcTemplate jdbcTemplate = AppContext.getBean(JdbcTemplate.class);
            //获得扩展字段配置信息
            ExtendConfigInfo configInfo = AmsExtendConfig.getExtendConfig(entityClass);
            // After submit these fields include the primary key, so the select also returns the
            // key into the generated extension class.
            List<ExtendFieldInfo> extendFieldInfos = configInfo.fieldInfos;
            Class extendClass = configInfo.extendClass;
            //封装查询语句
            StringBuilder querySql = new StringBuilder("select ");
            for(ExtendFieldInfo extendFieldInfo: extendFieldInfos){
                querySql.append(extendFieldInfo.getColumnName()
                        + " as "
                        + extendFieldInfo.getFieldName()
                        + ",");
            }
            // Drops the comma after the last column; submit always adds the key field, so the list
            // is not empty here.
            querySql.deleteCharAt(querySql.length() - 1);
            querySql.append(" from "
                +configInfo.tableName
                +" where "
                +configInfo.getPrimaryKeyColumnName()+" = ").append(primaryKey);
            //查询结果
            List<Object> extInfos = jdbcTemplate.query(querySql.toString()
                ,new BeanPropertyRowMapper<Object>(extendClass));
            // Zero rows gives null, which update reads as "no row yet, insert instead".
            if(extInfos.size() == 0){
                return null;
            }else if(extInfos.size() == 1){
                return extInfos.get(0);
            }
            // More than one row for a key is reported as an application exception; the return null
            // below is reached only if that call does not throw.
            ExceptionUtil.throwAppException(
                "不正确是结果集长度: 扩展表名为["
                +entityClass.getSimpleName()
                +"],"
                +"数据主键为["
                +primaryKey
                +"],"
                +"预期条数为[1], "
                +"实际条数为["
                +extInfos.size()
                +"]");
            return null;
        }

        /**修改扩展字段表信息*/
        @Override
        public void update(Class entityClass,Object extInfo){
            //app上下文环境
            JdbcTemplate jdbcTemplate = AppContext.getBean(JdbcTemplate.class);
            //获得扩展字段配置信息
            ExtendConfigInfo configInfo = AmsExtendConfig.getExtendConfig(entityClass);
            //主键值
            Object primaryKey = AmsBeanUtils.getProperty(extInfo
                ,AmsStringUtils.underscoreToCamel(configInfo.getPrimaryKeyColumnName()));
            // The key comes from the property whose name is the camel-case form of the key column
            // name. It must be non-null, and its text must parse as an Integer for the query
            // below.
            AmsAssert.notNull(primaryKey,"数据主键["+configInfo.getPrimaryKeyColumnName()+"]不能为空");
            //查询主键对应扩展数据是否存在
            Object orgObj = query(entityClass,Integer.parseInt(primaryKey.toString()));
            //不存在数据->插入
            if(null == orgObj){
                // No existing row, so every field, key included, is inserted, and the return skips
                // the update path.
                insert(entityClass,extInfo);
                return;
            }
            //存在数据->更新
            StringBuilder querySql = new StringBuilder("update ");
            // Parameters are added in the same order as the placeholders, which is what binds each
            // value to its column.
            List<Object> params = new ArrayList<>();
            querySql.append(configInfo.getTableName()).append(" ");
            querySql.append(" set ");
            for(ExtendFieldInfo extendFieldInfo: configInfo.getFieldInfos()){
                Object value = AmsBeanUtils.getProperty(extInfo,extendFieldInfo.getFieldName());
                // Null values are bound as an empty string and others as toString(), so every
                // parameter is a String.
                if(null == value){
                    querySql.append(extendFieldInfo.getColumnName()+" = ? ,");
                    params.add("");
                }else{
                    querySql.append(extendFieldInfo.getColumnName()+" = ? ,");
                    params.add(value.toString());
                }
            }
            // Removes the trailing comma of the last "= ? ," pair. The key column is also in the
            // set list, since submit added it, and gets its own value back.
            querySql.deleteCharAt(querySql.length() - 1);
            querySql.append(" where ")
                .append(configInfo.primaryKeyColumnName)
                .append(" = ")
                .append(primaryKey);
            jdbcTemplate.update(querySql.toString(), params.toArray());
        }

        /**插入扩展表额外数据*/
        @Override
        public void insert(Class entityClass,Object extInfo){
            //app上下文环境
            JdbcTemplate jdbcTemplate = AppContext.getBean(JdbcTemplate.class);
            //获得扩展字段配置信息
            ExtendConfigInfo configInfo = AmsExtendConfig.getExtendConfig(entityClass);
            //插入数据
            StringBuilder querySql = new StringBuilder("insert into ");
            List<Object> params = new ArrayList<>();
            // Columns and values both follow getFieldInfos order, so the second loop's
            // placeholders line up with the column list.
            querySql.append(configInfo.getTableName()).append(" (");
            for(ExtendFieldInfo extendFieldInfo: configInfo.getFieldInfos()){
                querySql.append(extendFieldInfo.getColumnName()+" ,");
            }
            // Drops the trailing comma after the last column name.
            querySql.deleteCharAt(querySql.length()-1);
            querySql.append(") values ( ");
            for(ExtendFieldInfo extendFieldInfo: configInfo.getFieldInfos()){
                Object value = AmsBeanUtils.getProperty(extInfo,extendFieldInfo.getFieldName());
                if(null == value){
                    querySql.append(" ? ,");
                    params.add("");
                }else{
                    querySql.append(" ? ,");
                    params.add(value.toString());
                }
            }
            // Drops the trailing comma after the last placeholder before closing the value list.
            querySql.deleteCharAt(querySql.length()-1);
            querySql.append(" ) ");
            jdbcTemplate.update(querySql.toString(), params.toArray());
        }

        /**删除扩展字段表信息*/
        @Override
        public void delete(Class entityClass,Integer primaryKey){
            //app上下文环境
            JdbcTemplate jdbcTemplate = AppContext.getBean(JdbcTemplate.class);
            //获得扩展字段配置信息
            ExtendConfigInfo configInfo = AmsExtendConfig.getExtendConfig(entityClass);
            // The key is joined into the SQL text rather than bound as a parameter.
            jdbcTemplate.execute(
                "delete from "
                +configInfo.getTableName()
                +" where "
                +configInfo.getPrimaryKeyColumnName()
                +" = "+primaryKey);
        }
    };

    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public String getPrimaryKeyColumnName() {
        return primaryKeyColumnName;
    }

    public String getPrimaryKeyFieldName() {
        return primaryKeyFieldName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Setting the column name also derives the field name, so whichever of the two key setters
     * runs last decides both.
     */
    public ExtendConfigInfo setPrimaryKeyColumnName(String primaryKeyColumnName) {
        this.primaryKeyColumnName = primaryKeyColumnName;
        //反向补充主键字段名: 驼峰字符串
        this.primaryKeyFieldName = AmsStringUtils.underscoreToCamel(primaryKeyColumnName);
        return this;
    }

    /**
     * Derives the column name from the field name, the reverse of setPrimaryKeyColumnName.
     */
    public ExtendConfigInfo setPrimaryKeyFieldName(String primaryKeyFieldName) {
        //反向补充原始字段主键名: 下划线字符串
        this.primaryKeyColumnName = AmsStringUtils.camelToUnderscore(primaryKeyFieldName);
        this.primaryKeyFieldName = primaryKeyFieldName;
        return this;
    }

    public ExtendConfigInfo setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * Appends to the existing list rather than replacing it.
     */
    public ExtendConfigInfo setFieldInfo(ExtendFieldInfo fieldInfo){
        fieldInfos.add(fieldInfo);
        return this;
    }

    public ExtendConfigInfo setFieldInfoList(List<ExtendFieldInfo> fieldList){
        fieldInfos.addAll(fieldList);
        return this;
    }

    /**
     * Replaces the default JDBC handler; clones made in submit share this same handler instance.
     */
    public ExtendConfigInfo setExtInfoHandle(ExtInfoHandle extInfoHandle) {
        this.extInfoHandle = extInfoHandle;
        return this;
    }

    public ExtInfoHandle getExtInfoHandle() {
        return extInfoHandle;
    }

    public List<ExtendFieldInfo> getFieldInfos() {
        return fieldInfos;
    }

    /**
     * Checks that the key column and table are set, then requires a column name on each field and
     * derives a missing field name from its column.
     */
    public void submit(Class... entityClass){
        AmsAssert.notNull(primaryKeyColumnName,"扩展配置主键不能为空");
        AmsAssert.notNull(tableName,"扩展配置数据库表不能为空");
        AmsAssert.notNull(fieldInfos,"扩展配置字段映射不能为空");

        for(ExtendFieldInfo extendFieldInfo: fieldInfos){
            AmsAssert.notNull(extendFieldInfo.getColumnName(),"数据库字段名不能为空");
            if(AmsUtils.isNull(extendFieldInfo.getFieldName())){
                extendFieldInfo.setFieldName(
                    AmsStringUtils.underscoreToCamel(extendFieldInfo.getColumnName()));
            }
        }
        //加入数据库主键
        fieldInfos.add(
            new ExtendFieldInfo(primaryKeyFieldName
                ,primaryKeyColumnName
                ,Integer.class));
        //按照字段名排序
        fieldInfos.sort(Comparator.comparing(ExtendFieldInfo::getFieldName));

        // Each entity class gets its own generated extension class and its own registered copy.
        // This instance keeps the entity and extension class of the last one in the array. An
        // empty array registers nothing, but the field list is still changed.
        for(Class aClass: entityClass){
            this.entityClass = aClass;
            this.extendClass = AmsExtendConfig.genExtendSubClass(this.entityClass,fieldInfos);
            ExtendConfigInfo configInfo = (ExtendConfigInfo) clone();
            //登记该实体的扩展配置
            AmsExtendConfig.putExtendConfig(aClass,configInfo);

        }

    }

    public Class getExtendClass() {
        return extendClass;
    }

    public void setExtendClass(Class extendClass) {
        this.extendClass = extendClass;
    }

    /**
     * Builds the copy through the setters, so setPrimaryKeyFieldName runs last and recomputes the
     * column name from the field name. The copy gets its own list, but the ExtendFieldInfo
     * elements in it are shared.
     */
    @Override
    protected Object clone(){
        ExtendConfigInfo configInfo = new ExtendConfigInfo();
        configInfo.setEntityClass(entityClass);
        configInfo.setExtendClass(extendClass);
        configInfo.setTableName(tableName);
        configInfo.setPrimaryKeyColumnName(primaryKeyColumnName);
        configInfo.setPrimaryKeyFieldName(primaryKeyFieldName);
        configInfo.getFieldInfos().addAll(fieldInfos);
        configInfo.setExtInfoHandle(extInfoHandle);
        return configInfo;
    }

}
