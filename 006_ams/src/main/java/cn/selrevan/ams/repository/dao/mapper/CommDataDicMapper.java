/*
 * Adds two dictionary queries: selectBySql passes a caller-built SQL string and a record under the
 * names sql and record, and findDataGroupByDataType queries with a CommDataDic as its parameter.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommDataDic;
import cn.selrevan.ams.repository.entity.CommDataDicExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CommDataDicMapper extends BaseMapper<CommDataDic, CommDataDicExample, Integer> {
	
	List<CommDataDic> selectBySql(@Param("sql") String sql, @Param("record") CommDataDic record);

	/**
	 * 根据dataType 来分组的字典
	 */
	List<CommDataDic> findDataGroupByDataType(CommDataDic params);
}
