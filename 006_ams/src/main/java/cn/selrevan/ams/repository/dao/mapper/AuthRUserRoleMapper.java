/*
 * Mapper interface for AuthRUserRole rows, registered as a Spring component and typed by entity,
 * Example class and Integer key.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.AuthRUserRoleExample;

import org.springframework.stereotype.Component;

@Component
public interface AuthRUserRoleMapper extends BaseMapper<AuthRUserRole, AuthRUserRoleExample, Integer> {}
