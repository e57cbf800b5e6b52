/*
 * Builds query conditions for the trade log table. Each Criteria method appends one column
 * comparison and returns the same Criteria, so calls can be chained.
 */
package cn.selrevan.ams.repository.entity;

/**
 * 交易日志查询条件
 */
public class SysTradeLogExample extends BaseExample<SysTradeLogExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseCriteria<Criteria> {

        /**
         * Each call passes the SQL column with its operator, the value, and the entity property
         * name, in that order.
         */
        public Criteria andReqSysEqualTo(String value) {
            return addCriterion("req_sys =", value, "reqSys");
        }

        public Criteria andReqDateEqualTo(String value) {
            return addCriterion("req_date =", value, "reqDate");
        }

        /**
         * This is a string comparison. Because every stored date has exactly eight digits, lexical
         * order matches date order.
         */
        public Criteria andReqDateLessThan(String value) {
            return addCriterion("req_date <", value, "reqDate");
        }

        public Criteria andReqSeqEqualTo(String value) {
            return addCriterion("req_seq =", value, "reqSeq");
        }

        public Criteria andTradeCodeEqualTo(String value) {
            return addCriterion("trade_code =", value, "tradeCode");
        }

        public Criteria andTransSeqEqualTo(String value) {
            return addCriterion("trans_seq =", value, "transSeq");
        }

        public Criteria andBusiSignEqualTo(String value) {
            return addCriterion("busi_sign =", value, "busiSign");
        }
    }
}
