/*
 * Gives MyBatis-backed access to workflow design rows by handing its injected mapper and entity
 * class to the base DAO. It also adds a lookup of the highest stored version for a key, which the
 * designer service uses to number new versions.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.WorkflowDesignInfoMapper;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfo;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfoExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 流程设计信息DAO
 */
@Repository
public class WorkflowDesignInfoDAO extends BaseMyBatisDAO<WorkflowDesignInfo, WorkflowDesignInfoExample, Integer> {

	@Autowired
	private WorkflowDesignInfoMapper mapper;
	
	public WorkflowDesignInfoDAO() {
		entityClass = WorkflowDesignInfo.class;
	}
	
	@Override
	public WorkflowDesignInfoMapper getMapper() {
		return mapper;
	}

	/**
	 * 查询根据key查询最新版本的流程信息
	 * 
	 * @param key
	 * @return
	 */
	public WorkflowDesignInfo selectNewByKey(String key) {
		WorkflowDesignInfoExample example = new WorkflowDesignInfoExample();
		example.createCriteria().andKeyEqualTo(key);
		
		List<WorkflowDesignInfo> list = selectByExample(example);
		// No rows for the key returns null, which the designer service treats as a first version.
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		// 版本排序，取最新的
		list.sort((o1, o2) -> o2.getVersion().compareTo(o1.getVersion()));
		// After the descending sort, the first row holds the highest version. For example,
		// versions 1, 3, 2 sort to 3, 2, 1, so version 3 is returned.
		return list.get(0);
	}

}
