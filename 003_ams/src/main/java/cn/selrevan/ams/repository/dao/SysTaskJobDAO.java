/*
 * Reads and updates sys_task_job rows through MyBatis for the scheduler: the base DAO runs the
 * generic queries with the mapper that getMapper returns, and this class builds the two
 * task-specific requests on top of them.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysTaskJobMapper;
import cn.selrevan.ams.repository.entity.SysTaskJob;
import cn.selrevan.ams.repository.entity.SysTaskJobExample;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 定时任务数据访问对象
 */
@Repository
public class SysTaskJobDAO extends BaseMyBatisDAO<SysTaskJob, SysTaskJobExample, Integer> {

    /** 需要调度的任务的触发状态 */
    private static final String TRIGGER_STATE_NORMAL = "NORMAL";

    @Autowired
    private SysTaskJobMapper mapper;

    public SysTaskJobDAO() {
        // Records the entity type in the base DAO's field, in the constructor so it is set before
        // any inherited method can run.
        this.entityClass = SysTaskJob.class;
    }

    @Override
    public SysTaskJobMapper getMapper() {
        return mapper;
    }

    /**
     * 查询需要调度的任务(触发状态为 NORMAL), 按id排序
     *
     * @return 任务列表
     */
    public List<SysTaskJob> selectNormalJobs() {
        SysTaskJobExample example = new SysTaskJobExample();
        example.createCriteria().andTriggerStateEqualTo(TRIGGER_STATE_NORMAL);
        // Ascending id order makes the registration order repeatable from one run to the next.
        example.setOrderByClause("id");
        return selectByExample(example);
    }

    /**
     * 更新任务的最后执行时间
     *
     * @param id          任务id
     * @param lastRunTime 最后执行时间 yyyyMMddHHmmss
     * @return 更新记录数
     */
    public Integer updateLastRunTime(Integer id, String lastRunTime) {
        // Only the key and the new time are set; the other fields stay null for the selective
        // update by primary key.
        SysTaskJob record = new SysTaskJob();
        record.setId(id);
        record.setLastRunTime(lastRunTime);
        return updateByPrimaryKeySelective(record);
    }
}
