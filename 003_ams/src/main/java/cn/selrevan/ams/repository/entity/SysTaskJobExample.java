/*
 * Builds query conditions on sys_task_job; its Criteria adds a trigger_state equality test, which
 * SysTaskJobDAO uses to select NORMAL jobs.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 定时任务查询条件
 */
public class SysTaskJobExample extends BaseExample<SysTaskJobExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andTriggerStateEqualTo(String value) {
            return addCriterion("trigger_state =", value, "triggerState");
        }
    }
}
