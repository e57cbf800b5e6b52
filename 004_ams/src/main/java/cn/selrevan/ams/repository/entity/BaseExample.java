/*
 * Builds query conditions in the style of MyBatis generator examples. An example holds OR-joined
 * groups, each group is an AND list of single conditions, and the example also carries an order-by
 * clause and a distinct flag. Subclasses supply only createCriteriaInternal and typed andXxx
 * methods that call addCriterion. The first createCriteria call registers its group, and or adds
 * more groups.
 */
package cn.selrevan.ams.repository.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件基类: 各Example只需提供自己的Criteria及其andXxx方法
 */
public abstract class BaseExample<C extends BaseExample.BaseCriteria<C>> {

    protected String orderByClause;

    protected boolean distinct;

    protected List<C> oredCriteria = new ArrayList<C>();

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    /**
     * 新增一组以OR连接的条件
     */
    public C or() {
        C criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * 创建条件组, 仅第一组会加入oredCriteria
     */
    public C createCriteria() {
        C criteria = createCriteriaInternal();
        // A second createCriteria call returns a fresh group that is never added, so conditions
        // set on it have no effect; call or to get another group.
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected abstract C createCriteriaInternal();

    /**
     * 以AND连接的一组条件
     */
    public abstract static class BaseCriteria<C extends BaseCriteria<C>> {

        protected List<Criterion> criteria = new ArrayList<Criterion>();

        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        @SuppressWarnings("unchecked")
        protected C addCriterion(String condition, Object value, String property) {
            // A null value throws RuntimeException naming the property, so optional filters must
            // be checked before calling an andXxx method.
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
            // Returning the subtype lets calls chain, for example
            // andTypeEqualTo(x).andNameEqualTo(y).
            return (C) this;
        }
    }

    /**
     * 单个条件: 单值或列表值
     */
    public static class Criterion {

        private String condition;

        private Object value;

        private Object secondValue;

        private boolean noValue;

        private boolean singleValue;

        private boolean betweenValue;

        private boolean listValue;

        protected Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
            // A List value marks a list condition and anything else a single value; this
            // constructor never sets noValue or betweenValue.
            if (value instanceof List<?>) {
                this.listValue = true;
            } else {
                this.singleValue = true;
            }
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }

        public boolean isNoValue() {
            return noValue;
        }

        public boolean isSingleValue() {
            return singleValue;
        }

        public boolean isBetweenValue() {
            return betweenValue;
        }

        public boolean isListValue() {
            return listValue;
        }
    }
}
