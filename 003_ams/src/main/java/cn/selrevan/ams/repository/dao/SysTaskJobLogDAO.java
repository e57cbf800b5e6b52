/*
 * Gives data access to job execution log rows on top of the generic MyBatis base DAO. The
 * constructor records the entity type, getMapper hands the base class the injected mapper, and one
 * extra query finds a job's latest log for a date.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysTaskJobLogMapper;
import cn.selrevan.ams.repository.entity.SysTaskJobLog;
import cn.selrevan.ams.repository.entity.SysTaskJobLogExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 定时任务日志数据访问对象
 * 

 */
@Repository
public class SysTaskJobLogDAO extends BaseMyBatisDAO<SysTaskJobLog, SysTaskJobLogExample, Integer> {

	@Autowired
	private SysTaskJobLogMapper mapper;

	public SysTaskJobLogDAO() {
		this.entityClass = SysTaskJobLog.class;
	}

	@Override
	public SysTaskJobLogMapper getMapper() {
		return mapper;
	}

	/**
	 * 按照任务id和执行日期获取最近一条日志，无记录时返回空日志对象
	 * 
	 * @param jobId
	 * @param busiDate
	 * @return
	 */
	public SysTaskJobLog selectByJobIdAndDate(Integer jobId, String busiDate) {
		SysTaskJobLogExample example = new SysTaskJobLogExample();
		example.createCriteria().andJobIdEqualTo(jobId).andExcuteDateEqualTo(busiDate);
		// Sorting by newest execution time first makes element 0 the latest run of that job on
		// that date.
		example.setOrderByClause(" EXCUTE_TIME DESC ");
		List<SysTaskJobLog> logList = selectByExample(example);
		if (logList.size() > 0) {
			return logList.get(0);
		}
		// Returns an empty entity instead of null, so callers such as BaseJobDetail can call its
		// getters without a null check.
		return new SysTaskJobLog();

	}
}
