/*
 * Declares no methods; a Spring component with an empty body.
 */
package cn.selrevan.ams.repository.dao.mapper;

import org.springframework.stereotype.Component;

@Component
public interface CommMapper {

}
