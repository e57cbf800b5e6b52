/*
 * Mapper interface for CommHolidayInfo rows, with a lazily created Spring bean and only the
 * inherited BaseMapper methods.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.CommHolidayInfo;
import cn.selrevan.ams.repository.entity.CommHolidayInfoExample;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public interface CommHolidayInfoMapper extends BaseMapper<CommHolidayInfo, CommHolidayInfoExample, Integer> {
	
}
