/*
 * Binds the BaseMapper operations to SysParam rows and is injected into SysParamDAO.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysParam;
import cn.selrevan.ams.repository.entity.SysParamExample;

import org.springframework.stereotype.Repository;

@Repository
public interface SysParamMapper extends BaseMapper<SysParam, SysParamExample, Integer> {

}
