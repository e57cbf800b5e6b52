/*
 * Query-by-example conditions for comm_flow_handleview; BaseExample obtains its Criteria through
 * createCriteriaInternal, and each method adds an equality condition on one column, chaining as
 * queryHandleView does.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 流程任务办理页面配置查询条件
 */
public class CommFlowHandleviewExample extends BaseExample<CommFlowHandleviewExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andProcessDefKeyEqualTo(String value) {
            return addCriterion("process_def_key =", value, "processDefKey");
        }

        public Criteria andTaskDefKeyEqualTo(String value) {
            return addCriterion("task_def_key =", value, "taskDefKey");
        }
    }
}
