/*
 * Mapper interface for AuthROrgReso rows, registered as a Spring component and typed by entity,
 * Example class and Integer key.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthROrgResoExample;

import org.springframework.stereotype.Component;

@Component
public interface AuthROrgResoMapper extends BaseMapper<AuthROrgReso, AuthROrgResoExample, Integer> {}
