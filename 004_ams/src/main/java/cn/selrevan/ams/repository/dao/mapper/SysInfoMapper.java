/*
 * Binds the BaseMapper operations to SysInfo rows, queried with SysInfoExample and keyed by
 * Integer.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.repository.entity.SysInfoExample;

import org.springframework.stereotype.Component;

@Component
public interface SysInfoMapper extends BaseMapper<SysInfo, SysInfoExample, Integer> {

}
