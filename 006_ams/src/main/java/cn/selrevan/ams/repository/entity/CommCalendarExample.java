/*
 * Query builder for calendar rows with one equality criterion on the data_str column, so lookups
 * go by the exact date string.
 */
package cn.selrevan.ams.repository.entity;

/**
 * CommCalendar的查询条件
 */
public class CommCalendarExample extends BaseExample<CommCalendarExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andDataStrEqualTo(String value) {
            return addCriterion("data_str =", value, "dataStr");
        }
    }
}
