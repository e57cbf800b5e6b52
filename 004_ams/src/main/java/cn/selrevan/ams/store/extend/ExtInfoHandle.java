/*
 * Contract for handling an entity's extension data: insert and update take the extension object,
 * while delete and query take an Integer id.
 */
package cn.selrevan.ams.store.extend;

/**
 * 功能描述：扩展信息操作接口，增、删、改、查处理
 */
public interface ExtInfoHandle {

   void insert(Class entityClass, Object extInfoObj);

   void delete(Class entityClass, Integer extInfoId);

   void update(Class entityClass, Object extInfoObj);

   Object query(Class entityClass, Integer extInfoId);
}
