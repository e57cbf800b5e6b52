/*
 * Adds per-user resource queries filtered by resource type, one with and one without an org id,
 * plus the list of leaf resource ids.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.repository.entity.ResourceInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ResourceInfoMapper extends BaseMapper<ResourceInfo, ResourceInfoExample, Integer> {

	List<ResourceInfo> findResourceInfoByUser(@Param("resourceType")String resourceType,@Param("orgId") Integer orgId,@Param("userId") Integer userId);

	public List<ResourceInfo> findResourceInfoWithoutOrgReso(@Param("resourceType") String resourceType,@Param("userId")  Integer userId);


	/**
	 * Both the role grant save and the org grant save filter their insert rows against this list.
	 */
	List<Integer> leafResourceInfoIdList();

}
