/*
 * Extends WFcartKey with quantity, dec and departmentid, the same first three fields as WCart, but
 * without prices, promotion data or a WGoods link.
 */
package com.telmedor.ws.data.entity;

/**
 * 购物车详情表
 *
 *
 */
public class WFcart extends WFcartKey {

    /**
     * 数量
     *
     */
    private Integer quantity;

    /**
     * 备注
     *
     */
    private String dec;

    /**
     * 柜组ID
     *
     */
    private String departmentid;

    /**
     * quantity is an Integer, so null, zero and negative counts are all stored as given.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }
}
