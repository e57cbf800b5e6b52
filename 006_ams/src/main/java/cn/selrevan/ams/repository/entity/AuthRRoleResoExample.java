/*
 * Query builder for role-resource links, with equality criteria on role_id and res_id.
 */
package cn.selrevan.ams.repository.entity;

/**
 * AuthRRoleReso的查询条件
 */
public class AuthRRoleResoExample extends BaseExample<AuthRRoleResoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andRoleIdEqualTo(Integer value) {
            // Returns the same Criteria, so a res_id condition can be chained after this one on
            // the same criteria set.
            return addCriterion("role_id =", value, "roleId");
        }

        public Criteria andResIdEqualTo(Integer value) {
            return addCriterion("res_id =", value, "resId");
        }
    }
}
