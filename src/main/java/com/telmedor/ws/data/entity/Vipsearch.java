/*
 * Carries the filter values for an advanced member search as plain strings, lists and
 * string-to-string maps, with no logic of its own. Setters store the given references directly, so
 * a list or map the caller changes after setting it is seen here too.
 */
package com.telmedor.ws.data.entity;

import java.util.List;
import java.util.Map;

/**
 * 会员高级查询的条件
 */
public class Vipsearch {
    private String vip;
    private String department;
    /**
     * Kept as a String, so this class does no date parsing or validation.
     */
    private String birthday;
    private String status;
    private String province;
    private String city;
    private String cdndec;
    /**
     * No field is initialised, so each getter returns null until its setter is called, not an
     * empty collection.
     */
    private List<String> viptypes;
    /**
     * Keys and values are both Strings, so any numbers in them must be parsed by whoever reads the
     * map.
     */
    private Map<String, String> expenses;
    private List<Integer> viplabels;
    private List<String> areas;
    private Map<String, String> vipsizes;

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCdndec() {
        return cdndec;
    }

    public void setCdndec(String cdndec) {
        this.cdndec = cdndec;
    }

    public List<String> getViptypes() {
        return viptypes;
    }

    public void setViptypes(List<String> viptypes) {
        this.viptypes = viptypes;
    }

    public Map<String, String> getExpenses() {
        return expenses;
    }

    public void setExpenses(Map<String, String> expenses) {
        this.expenses = expenses;
    }

    public List<Integer> getViplabels() {
        return viplabels;
    }

    public void setViplabels(List<Integer> viplabels) {
        this.viplabels = viplabels;
    }

    public List<String> getAreas() {
        return areas;
    }

    public void setAreas(List<String> areas) {
        this.areas = areas;
    }

    public Map<String, String> getVipsizes() {
        return vipsizes;
    }

    public void setVipsizes(Map<String, String> vipsizes) {
        this.vipsizes = vipsizes;
    }
}
