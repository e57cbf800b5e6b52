/*
 * Builds query conditions on sys_task_job_log by job id and by execution date; each method returns
 * the Criteria, so both can be chained to read one job's logs for one day.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 定时任务日志查询条件
 */
public class SysTaskJobLogExample extends BaseExample<SysTaskJobLogExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andJobIdEqualTo(Integer value) {
            return addCriterion("job_id =", value, "jobId");
        }

        public Criteria andExcuteDateEqualTo(String value) {
            return addCriterion("excute_date =", value, "excuteDate");
        }
    }
}
