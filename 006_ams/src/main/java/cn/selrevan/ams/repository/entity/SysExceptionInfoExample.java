/*
 * Criteria adds no condition methods, so filtering can use only what BaseCriteria itself offers.
 */
package cn.selrevan.ams.repository.entity;

/**
 * SysExceptionInfo的查询条件
 */
public class SysExceptionInfoExample extends BaseExample<SysExceptionInfoExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {
    }
}
