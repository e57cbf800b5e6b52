/*
 * Query conditions for system parameters, adding equality filters on type, name and status to the
 * BaseExample machinery.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 系统参数查询条件
 */
public class SysParamExample extends BaseExample<SysParamExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andTypeEqualTo(String value) {
            // The third argument is only used in the null-value error message; the first is the
            // SQL condition fragment.
            return addCriterion("type =", value, "type");
        }

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }

        public Criteria andStatusEqualTo(String value) {
            return addCriterion("status =", value, "status");
        }
    }
}
