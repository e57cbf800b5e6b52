/*
 * Query builder for user-role links with equality criteria on user_id and role_id.
 * AuthRUserRoleDAO uses them to select links by user or by role.
 */
package cn.selrevan.ams.repository.entity;

/**
 * AuthRUserRole的查询条件
 */
public class AuthRUserRoleExample extends BaseExample<AuthRUserRoleExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andUserIdEqualTo(Integer value) {
            // The first argument is the column and operator, and the last is the entity property;
            // both must match the mapped table.
            return addCriterion("user_id =", value, "userId");
        }

        public Criteria andRoleIdEqualTo(Integer value) {
            return addCriterion("role_id =", value, "roleId");
        }
    }
}
