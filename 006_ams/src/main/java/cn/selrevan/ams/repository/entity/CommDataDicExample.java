/*
 * Query builder for dictionary rows whose Criteria adds no conditions of its own, only those
 * inherited from BaseCriteria.
 */
package cn.selrevan.ams.repository.entity;

/**
 * CommDataDic的查询条件
 */
public class CommDataDicExample extends BaseExample<CommDataDicExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {
    }
}
