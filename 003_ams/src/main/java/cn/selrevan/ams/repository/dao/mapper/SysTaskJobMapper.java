package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysTaskJob;
import cn.selrevan.ams.repository.entity.SysTaskJobExample;

import org.springframework.stereotype.Component;

/**
 * 任务单子数据访问对像
 * 
 *
 */
@Component
public interface SysTaskJobMapper extends BaseMapper<SysTaskJob, SysTaskJobExample, Integer> {


}
