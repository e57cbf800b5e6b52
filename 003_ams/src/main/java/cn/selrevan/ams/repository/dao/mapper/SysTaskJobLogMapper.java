/*
 * A mapper interface for job log rows whose operations all come from the generic BaseMapper keyed
 * by an Integer id.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysTaskJobLog;
import cn.selrevan.ams.repository.entity.SysTaskJobLogExample;

import org.springframework.stereotype.Component;

@Component
public interface SysTaskJobLogMapper extends BaseMapper<SysTaskJobLog, SysTaskJobLogExample, Integer> {

}
