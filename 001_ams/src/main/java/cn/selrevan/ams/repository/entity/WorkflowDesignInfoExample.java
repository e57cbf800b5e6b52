/*
 * Query-by-example conditions for workflow_design_info; its only condition matches the process
 * number by equality on column model_key.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 流程设计信息查询条件
 */
public class WorkflowDesignInfoExample extends BaseExample<WorkflowDesignInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andKeyEqualTo(String value) {
            return addCriterion("model_key =", value, "key");
        }
    }
}
