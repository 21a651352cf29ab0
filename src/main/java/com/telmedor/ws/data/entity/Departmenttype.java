/*
 * Holds one department type record as four independently settable properties: a string identifier,
 * a type name and two Boolean flags, with no validation or link between them.
 */
package com.telmedor.ws.data.entity;

public class Departmenttype {
    private String departmenttypeid;

    private String departmenttype;

    /**
     * This Boolean wrapper and the next can hold null, so callers must tell an unset flag from
     * false before unboxing, or a NullPointerException follows.
     */
    private Boolean useflag;

    private Boolean reportstockflag;

    public String getDepartmenttypeid() {
        return departmenttypeid;
    }

    public void setDepartmenttypeid(String departmenttypeid) {
        this.departmenttypeid = departmenttypeid;
    }

    public String getDepartmenttype() {
        return departmenttype;
    }

    public void setDepartmenttype(String departmenttype) {
        this.departmenttype = departmenttype;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }

    public Boolean getReportstockflag() {
        return reportstockflag;
    }

    public void setReportstockflag(Boolean reportstockflag) {
        this.reportstockflag = reportstockflag;
    }
}
