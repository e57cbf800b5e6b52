/*
 * Query condition holder for the flow-control table; its Criteria declares no methods beyond those
 * inherited from BaseCriteria.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 交易流量控制查询条件
 */
public class SysTradeConsoleExample extends BaseExample<SysTradeConsoleExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {
    }
}
