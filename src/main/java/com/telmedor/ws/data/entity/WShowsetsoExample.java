package com.telmedor.ws.data.entity;

import java.util.ArrayList;
import java.util.List;

public class WShowsetsoExample {
    protected String orderByClause;
    protected boolean distinct;
    protected List<Criteria> oredCriteria = new ArrayList<Criteria>();
    public void setOrderByClause(String orderByClause) { this.orderByClause = orderByClause; }
    public Criteria createCriteria() { return null; }
    public Criteria or() { return null; }
    public void or(Criteria c) { }
    public void clear() { }
    public static class Criteria { }
}
