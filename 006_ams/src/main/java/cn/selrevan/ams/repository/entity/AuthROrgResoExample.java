/*
 * Query builder for org-resource links whose only criterion is equality on org_id.
 * createCriteriaInternal supplies the Criteria subtype to BaseExample.
 */
package cn.selrevan.ams.repository.entity;

/**
 * AuthROrgReso的查询条件
 */
public class AuthROrgResoExample extends BaseExample<AuthROrgResoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andOrgIdEqualTo(Integer value) {
            // Each call returns the same Criteria, so further conditions can be chained onto it.
            return addCriterion("org_id =", value, "orgId");
        }
    }
}
