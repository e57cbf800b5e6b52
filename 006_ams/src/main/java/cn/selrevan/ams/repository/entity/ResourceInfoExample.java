/*
 * Builds conditions for resource rows; each method adds one equality test through addCriterion and
 * returns a Criteria, so calls chain.
 */
package cn.selrevan.ams.repository.entity;

/**
 * ResourceInfo的查询条件
 */
public class ResourceInfoExample extends BaseExample<ResourceInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        /**
         * Passing 0 selects the top-level resources, since parentId is 0 at the root.
         */
        public Criteria andParentIdEqualTo(Integer value) {
            return addCriterion("parent_id =", value, "parentId");
        }

        public Criteria andAccessPathEqualTo(String value) {
            return addCriterion("access_path =", value, "accessPath");
        }

        public Criteria andResourceTypeEqualTo(String value) {
            return addCriterion("resource_type =", value, "resourceType");
        }
    }
}
