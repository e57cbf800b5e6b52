package cn.selrevan.ams.repository.dao.mapper;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * the basic operation in mapper of mybatis: Obj = entity, ObjExample = query
 * conditions, PK = primary key
 */
public interface BaseMapper<Obj, ObjExample, PK extends Serializable> {

    /**
     * Generic mapper contract. Obj is the entity, ObjExample holds query conditions and PK is a
     * Serializable primary key.
     */
    Obj selectByPrimaryKey(PK id);// 根据主键获得该记录

    Obj selectByPrimaryKeyForUpdate(PK id);// 根据主键获得该记录(用于更新)

    Integer updateByPrimaryKey(Obj obj); // 根据主键更新该记录

    Integer updateByPrimaryKeySelective(Obj obj); // 根据主键更新该记录中的非空字段

    Integer deleteByPrimaryKey(PK id); // 根据主键删除该记录

    /**
     * The count returns Long, while write operations return an Integer row count.
     */
    Long countByExample(ObjExample example);// 根据条件统计记录数

    Integer deleteByExample(ObjExample example); // 根据条件删除该记录

    Integer insert(Obj obj); // 插入一条记录

    Integer insertBatch(List<Obj> objs); // 插入一批记录

    Integer insertBatchGroup(List<Obj> objs); // 插入一批记录

    Integer insertSelective(Obj obj);// 插入一条非空字段的值

    List<Obj> selectByExample(ObjExample example);// 根据条件进行符合条件的查询

    List<Obj> selectBySelective(Obj obj);// 获取非空属性为条件的记录

    /**
     * The names "record" and "example" are what the mapped statements refer to. Renaming them
     * breaks parameter binding.
     */
    Integer updateByExampleSelective(@Param("record") Obj record, @Param("example") ObjExample example);

    Integer updateByExample(@Param("record") Obj record, @Param("example") ObjExample example);

}
