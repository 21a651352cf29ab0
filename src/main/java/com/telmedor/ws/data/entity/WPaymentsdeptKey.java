/*
 * Holds promotionsid and departmentid, the two fields WPaymentsdept inherits.
 */
package com.telmedor.ws.data.entity;

public class WPaymentsdeptKey {
    private Integer promotionsid;

    private String departmentid;

    public Integer getPromotionsid() {
        return promotionsid;
    }

    public void setPromotionsid(Integer promotionsid) {
        this.promotionsid = promotionsid;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    /**
     * Trims surrounding whitespace, so " D01 " is stored as "D01"; null stays null instead of
     * failing.
     */
    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid == null ? null : departmentid.trim();
    }
}
