/*
 * Collects conditions for task-department queries as an order-by string, a distinct flag and a
 * list of condition groups, each holding Criterion entries in insertion order. A caller takes a
 * group from createCriteria() or or() and chains the public equality methods on TaskID and
 * DepartmentID. Readers then walk getOredCriteria() and each group's getCriteria().
 */
package com.telmedor.ws.data.entity;

import java.util.ArrayList;
import java.util.List;

public class WTaskdeptExample {
    protected String orderByClause;

    protected boolean distinct;

    /**
     * The getter hands out this live list. or(Criteria) and or() append to it, createCriteria()
     * appends only when it is empty, and clear() empties it.
     */
    protected List<Criteria> oredCriteria;

    public WTaskdeptExample() {
        oredCriteria = new ArrayList<Criteria>();
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public void or(Criteria criteria) {
        oredCriteria.add(criteria);
    }

    public Criteria or() {
        Criteria criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    public Criteria createCriteria() {
        Criteria criteria = createCriteriaInternal();
        // On a fresh object the first createCriteria() group is registered. Calling it again gives
        // a group outside the list, and getOredCriteria() does not return that group's conditions.
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected Criteria createCriteriaInternal() {
        Criteria criteria = new Criteria();
        return criteria;
    }

    public void clear() {
        // Resets all three pieces of state, so a reused object starts with no groups, no ordering
        // and distinct off.
        oredCriteria.clear();
        orderByClause = null;
        distinct = false;
    }

    protected abstract static class GeneratedCriteria {
        protected List<Criterion> criteria;

        protected GeneratedCriteria() {
            super();
            criteria = new ArrayList<Criterion>();
        }

        /**
         * An empty group reports false, and a single added condition makes it true.
         */
        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getAllCriteria() {
            return criteria;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        protected void addCriterion(String condition) {
            if (condition == null) {
                throw new RuntimeException("Value for condition cannot be null");
            }
            criteria.add(new Criterion(condition));
        }

        /**
         * Every public equality method goes through here, so a null argument throws a
         * RuntimeException that names the property, and no Criterion is added.
         */
        protected void addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
        }

        protected void addCriterion(String condition, Object value1, Object value2, String property) {
            if (value1 == null || value2 == null) {
                throw new RuntimeException("Between values for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value1, value2));
        }

        /**
         * Adds "TaskID =" with the value, so andTaskidEqualTo(7) stores a single-valued Criterion
         * holding 7. Returning the group cast to Criteria lets calls chain, and the cast holds
         * because createCriteriaInternal() only makes Criteria.
         */
        public Criteria andTaskidEqualTo(Integer value) {
            addCriterion("TaskID =", value, "taskid");
            return (Criteria) this;
        }

        /**
         * When chained after the TaskID method it joins the same group:
         * createCriteria().andTaskidEqualTo(7).andDepartmentidEqualTo("D1") leaves one group with
         * two Criterion entries. A null argument throws and names departmentid.
         */
        public Criteria andDepartmentidEqualTo(String value) {
            addCriterion("DepartmentID =", value, "departmentid");
            return (Criteria) this;
        }
    }

    public static class Criteria extends GeneratedCriteria {

        protected Criteria() {
            super();
        }
    }

    public static class Criterion {
        private String condition;

        private Object value;

        private Object secondValue;

        private boolean noValue;

        private boolean singleValue;

        private boolean betweenValue;

        private boolean listValue;

        private String typeHandler;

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

        public String getTypeHandler() {
            return typeHandler;
        }

        /**
         * No-value form: noValue is the only flag set, and value and secondValue stay null.
         */
        protected Criterion(String condition) {
            super();
            this.condition = condition;
            this.typeHandler = null;
            this.noValue = true;
        }

        protected Criterion(String condition, Object value, String typeHandler) {
            super();
            this.condition = condition;
            this.value = value;
            this.typeHandler = typeHandler;
            // The shape is chosen by runtime type: a List becomes a list criterion, and a String
            // such as "D1" becomes a single-valued one.
            if (value instanceof List<?>) {
                this.listValue = true;
            } else {
                this.singleValue = true;
            }
        }

        protected Criterion(String condition, Object value) {
            this(condition, value, null);
        }

        protected Criterion(String condition, Object value, Object secondValue, String typeHandler) {
            super();
            this.condition = condition;
            this.value = value;
            this.secondValue = secondValue;
            this.typeHandler = typeHandler;
            this.betweenValue = true;
        }

        protected Criterion(String condition, Object value, Object secondValue) {
            this(condition, value, secondValue, null);
        }
    }
}
