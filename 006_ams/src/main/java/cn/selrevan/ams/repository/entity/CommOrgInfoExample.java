/*
 * Query builder for org rows with equality criteria on org_no and parent_id, which select one org
 * by number or the direct children of a parent id.
 */
package cn.selrevan.ams.repository.entity;

/**
 * CommOrgInfo的查询条件
 */
public class CommOrgInfoExample extends BaseExample<CommOrgInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        public Criteria andOrgNoEqualTo(String value) {
            return addCriterion("org_no =", value, "orgNo");
        }

        public Criteria andParentIdEqualTo(Integer value) {
            return addCriterion("parent_id =", value, "parentId");
        }
    }
}
