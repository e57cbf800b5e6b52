/*
 * Builds conditions for finding user rows by exact login name or employee number; each method adds
 * one equality condition and returns a Criteria for chaining.
 */
package cn.selrevan.ams.repository.entity;

/**
 * CommUserInfo的查询条件
 */
public class CommUserInfoExample extends BaseExample<CommUserInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andLoginNameEqualTo(String value) {
            return addCriterion("login_name =", value, "loginName");
        }

        public Criteria andEmpNoEqualTo(String value) {
            return addCriterion("emp_no =", value, "empNo");
        }
    }
}
