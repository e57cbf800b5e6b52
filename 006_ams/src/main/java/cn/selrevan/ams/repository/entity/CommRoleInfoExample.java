/*
 * Builds conditions for querying role rows: each method adds one condition through addCriterion
 * and returns a Criteria, so calls can chain.
 */
package cn.selrevan.ams.repository.entity;

import java.util.List;

/**
 * CommRoleInfo的查询条件
 */
public class CommRoleInfoExample extends BaseExample<CommRoleInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        /**
         * The whole list goes in as one value for the in test.
         */
        public Criteria andIdIn(List<Integer> values) {
            return addCriterion("id in", values, "id");
        }

        public Criteria andRoleCodeEqualTo(String value) {
            return addCriterion("role_code =", value, "roleCode");
        }
    }
}
