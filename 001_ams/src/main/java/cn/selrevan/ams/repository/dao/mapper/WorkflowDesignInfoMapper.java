/*
 * Declares the mapper for WorkflowDesignInfo rows keyed by Integer, adding nothing to BaseMapper;
 * WorkflowDesignInfoDAO has it injected.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.WorkflowDesignInfo;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfoExample;

import org.springframework.stereotype.Component;

@Component
public interface WorkflowDesignInfoMapper extends BaseMapper<WorkflowDesignInfo, WorkflowDesignInfoExample, Integer> {

}
