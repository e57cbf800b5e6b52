/*
 * Adds a password update from a CommUserInfo, a user's role ids, a lookup of login data by login
 * name, and clearing a user's authorized organization by id.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.repository.entity.CommUserInfoExample;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface CommUserInfoMapper extends BaseMapper<CommUserInfo, CommUserInfoExample, Integer> {

	public int updatePassword(CommUserInfo commUserInfo);

	/**
	 * 该用户属于哪些角色
	 */
	public List<Integer> selectRoleIdsByUserId(Integer userId);

	/**
	 * 根据用户名查询用户登录信息(用户名密码等)
	 */
	public CommUserInfo findSecurityUserByLoginName(String loginName);

	/**
	 * 清空指定用户的授权机构
	 */
	int cleanAuthOrgIdById(Integer id);
}
