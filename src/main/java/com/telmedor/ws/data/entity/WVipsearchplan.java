/*
 * Carries one search plan record with integer planid and userid plus text planname and
 * plancontext. The text setters trim leading and trailing whitespace and pass null through, so
 * strings stored through them never keep surrounding blanks.
 */
package com.telmedor.ws.data.entity;

public class WVipsearchplan {
    private Integer planid;

    private Integer userid;

    private String planname;

    private String plancontext;

    public Integer getPlanid() {
        return planid;
    }

    public void setPlanid(Integer planid) {
        this.planid = planid;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getPlanname() {
        return planname;
    }

    /**
     * Trimming turns "  Weekly " into "Weekly" before it is stored.
     */
    public void setPlanname(String planname) {
        this.planname = planname == null ? null : planname.trim();
    }

    public String getPlancontext() {
        return plancontext;
    }

    public void setPlancontext(String plancontext) {
        this.plancontext = plancontext == null ? null : plancontext.trim();
    }
}
