/*
 * Declares the mapper for CommFlowHandleview rows keyed by Integer, adding nothing to what
 * BaseMapper provides.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommFlowHandleview;
import cn.selrevan.ams.repository.entity.CommFlowHandleviewExample;

import org.springframework.stereotype.Component;

@Component
public interface CommFlowHandleviewMapper extends BaseMapper<CommFlowHandleview, CommFlowHandleviewExample, Integer> {
    
}
