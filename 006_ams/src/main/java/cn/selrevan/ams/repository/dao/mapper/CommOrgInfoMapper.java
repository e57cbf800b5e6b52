/*
 * Adds organization tree queries keyed by an org id for self-and-sub, sub only, and
 * self-and-parent. Each comes both as an Integer id list and as a CommOrgInfo entity list.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommOrgInfoExample;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface CommOrgInfoMapper extends BaseMapper<CommOrgInfo, CommOrgInfoExample, Integer> {

	public List<Integer> selectSelfAndSubById(Integer orgId);

	public List<CommOrgInfo> selectEntitySelfAndSubById(Integer orgId);

	public List<Integer> selectSubById(Integer orgId);

	public List<CommOrgInfo> selectEntitySubById(Integer orgId);

	public List<Integer> selectSelfAndParentById(Integer orgId);

	public List<CommOrgInfo> selectEntitySelfAndParentById(Integer orgId);

}
