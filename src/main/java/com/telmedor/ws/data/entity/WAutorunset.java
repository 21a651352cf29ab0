/*
 * Carries six nullable values (two Integers, two Bytes and two Strings) behind plain getters and
 * setters that check nothing.
 */
package com.telmedor.ws.data.entity;

public class WAutorunset {
    private Integer autorunid;

    private String methodname;

    private Byte runtype;

    private Integer intervaltimes;

    /**
     * Kept as a free-form String. No format is checked when it is set, so any text, including an
     * empty string, is accepted.
     */
    private String everydaytime;

    /**
     * A Byte holds only -128 to 127, so a caller with a larger number must cast it and gets a
     * wrapped value.
     */
    private Byte weekat;

    public Integer getAutorunid() {
        return autorunid;
    }

    public void setAutorunid(Integer autorunid) {
        this.autorunid = autorunid;
    }

    public String getMethodname() {
        return methodname;
    }

    public void setMethodname(String methodname) {
        this.methodname = methodname;
    }

    public Byte getRuntype() {
        return runtype;
    }

    public void setRuntype(Byte runtype) {
        this.runtype = runtype;
    }

    public Integer getIntervaltimes() {
        return intervaltimes;
    }

    public void setIntervaltimes(Integer intervaltimes) {
        this.intervaltimes = intervaltimes;
    }

    public String getEverydaytime() {
        return everydaytime;
    }

    public void setEverydaytime(String everydaytime) {
        this.everydaytime = everydaytime;
    }

    public Byte getWeekat() {
        return weekat;
    }

    public void setWeekat(Byte weekat) {
        this.weekat = weekat;
    }
}
