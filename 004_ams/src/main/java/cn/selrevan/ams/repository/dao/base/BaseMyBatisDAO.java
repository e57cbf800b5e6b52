/*
 * Puts the common create, read, update and delete calls in one base class, each forwarding to the
 * mapper that the subclass returns from getMapper. Subclasses set entityClass in their constructor
 * and supply the mapper. The base adds only two behaviours of its own: it reduces a list query to
 * its first row, and it chooses insert or update from the record's id.
 */
package cn.selrevan.ams.repository.dao.base;

import cn.selrevan.ams.repository.dao.mapper.BaseMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * DAO基类: 通用操作委托给子类提供的Mapper
 *
 * @param <T>  实体
 * @param <E>  查询条件(Example)
 * @param <PK> 主键
 */
public abstract class BaseMyBatisDAO<T, E, PK extends Serializable> {

    /**
     * 实体类型, 由子类构造方法赋值
     */
    protected Class<T> entityClass;

    /**
     * 子类提供实际的Mapper
     */
    public abstract BaseMapper<T, E, PK> getMapper();

    /**
     * 根据条件查询一条记录, 无记录时返回null, 多条时返回第一条
     */
    public T selectOneByExample(E example) {
        List<T> list = getMapper().selectByExample(example);
        // A null list and an empty list both give null; with several rows, the rest are dropped
        // without notice.
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public List<T> selectByExample(E example) {
        return getMapper().selectByExample(example);
    }

    public List<T> selectBySelective(T record) {
        return getMapper().selectBySelective(record);
    }

    public T selectByPrimaryKey(PK id) {
        return getMapper().selectByPrimaryKey(id);
    }

    public Integer insert(T record) {
        return getMapper().insert(record);
    }

    public Integer insertBatch(List<T> records) {
        return getMapper().insertBatch(records);
    }

    public Integer updateByPrimaryKey(T record) {
        return getMapper().updateByPrimaryKey(record);
    }

    public Integer updateByPrimaryKeySelective(T record) {
        return getMapper().updateByPrimaryKeySelective(record);
    }

    public Integer updateByExampleSelective(T record, E example) {
        return getMapper().updateByExampleSelective(record, example);
    }

    /**
     * 主键(id属性)为空或为0时新增, 否则按主键更新非空字段
     */
    public int saveOrUpdateByPrimaryKey(T record) {
        MetaObject metaObject = SystemMetaObject.forObject(record);
        // The id is read by property name through MyBatis reflection, so the entity needs a
        // readable id property.
        Object id = metaObject.getValue("id");
        // The test compares the id's text, so Integer 0 or Long 0 inserts, while id 5 updates only
        // the non-null columns of row 5.
        if (null == id || "0".equals(id.toString())) {
            return getMapper().insert(record);
        }
        return getMapper().updateByPrimaryKeySelective(record);
    }

    public Integer deleteByPrimaryKey(PK id) {
        return getMapper().deleteByPrimaryKey(id);
    }

    public Integer deleteByExample(E example) {
        return getMapper().deleteByExample(example);
    }
}
