/*
 * Mapper interface for AuthRRoleReso rows whose Spring bean is created lazily, on first use,
 * through @Lazy.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRRoleResoExample;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public interface AuthRRoleResoMapper extends BaseMapper<AuthRRoleReso, AuthRRoleResoExample, Integer> {
	
}
