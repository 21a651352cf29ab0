/*
 * Mutable record of one goods item: identifying strings, two BigDecimal prices, an Integer id and
 * a Boolean flag, each with a plain getter and setter that does no checks. Every field starts as
 * null and may be set back to null, so code that unboxes useflag or wsupplierid must test for null
 * first.
 */
package com.telmedor.ws.data.entity;

import java.math.BigDecimal;

public class Goods {
    private String goodsid;

    private String code;

    private String name;

    private String goodstypeid;

    private String subtype;

    /**
     * BigDecimal keeps decimal amounts exact; compare prices with compareTo, because equals also
     * weighs scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal vipprice;

    private BigDecimal retailsales;

    private Integer wsupplierid;

    private Boolean useflag;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodstypeid() {
        return goodstypeid;
    }

    public void setGoodstypeid(String goodstypeid) {
        this.goodstypeid = goodstypeid;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public BigDecimal getVipprice() {
        return vipprice;
    }

    public void setVipprice(BigDecimal vipprice) {
        this.vipprice = vipprice;
    }

    public BigDecimal getRetailsales() {
        return retailsales;
    }

    public void setRetailsales(BigDecimal retailsales) {
        this.retailsales = retailsales;
    }

    public Integer getWsupplierid() {
        return wsupplierid;
    }

    public void setWsupplierid(Integer wsupplierid) {
        this.wsupplierid = wsupplierid;
    }

    public Boolean getUseflag() {
        return useflag;
    }

    public void setUseflag(Boolean useflag) {
        this.useflag = useflag;
    }
}
