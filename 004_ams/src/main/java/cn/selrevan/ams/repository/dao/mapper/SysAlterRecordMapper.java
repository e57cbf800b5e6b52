/*
 * Adds two list queries, selectByPivod and selectLastTwo, to the BaseMapper operations on
 * SysAlterRecord rows. Each query takes a SysAlterRecord as its parameter object.
 */
package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.repository.entity.SysAlterRecord;
import cn.selrevan.ams.repository.entity.SysAlterRecordExample;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface SysAlterRecordMapper extends BaseMapper<SysAlterRecord, SysAlterRecordExample, Integer> {

    List<SysAlterRecord> selectByPivod(SysAlterRecord sysAlterRecord);

    List<SysAlterRecord> selectLastTwo(SysAlterRecord sysAlterRecord);

}
