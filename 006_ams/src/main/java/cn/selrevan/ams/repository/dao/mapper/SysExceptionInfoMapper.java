package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysExceptionInfo;
import cn.selrevan.ams.repository.entity.SysExceptionInfoExample;

import org.springframework.stereotype.Component;

/**
 * Mapper for SysExceptionInfo rows keyed by Integer, with BaseMapper queries only.
 */
@Component
public interface SysExceptionInfoMapper extends BaseMapper<SysExceptionInfo, SysExceptionInfoExample, Integer> {}
