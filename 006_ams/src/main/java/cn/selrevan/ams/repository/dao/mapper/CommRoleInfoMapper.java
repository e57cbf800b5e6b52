/*
 * Adds selectRolesByUserId, whose user id is bound under the name userId for the mapped statement
 * to read.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CommRoleInfoMapper extends BaseMapper<CommRoleInfo, CommRoleInfoExample, Integer> {

	public List<CommRoleInfo> selectRolesByUserId(@Param(value = "userId") Integer userId);

}
