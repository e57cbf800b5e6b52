/*
 * Mapper interface for CommReportMeta rows that declares nothing beyond the inherited BaseMapper
 * methods.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommReportMeta;
import cn.selrevan.ams.repository.entity.CommReportMetaExample;

import org.springframework.stereotype.Component;

@Component
public interface CommReportMetaMapper extends BaseMapper<CommReportMeta, CommReportMetaExample, Integer> {
	
}
