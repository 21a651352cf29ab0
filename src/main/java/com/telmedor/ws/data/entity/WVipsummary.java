/*
 * Holds one row of integer counts, vipcount, newvipcount and attentioncount, identified by id and
 * a datekey. All fields are boxed Integer, so each may be null until set. The setters store values
 * unchanged, with no checks on sign or range and no check that newvipcount stays within vipcount.
 */
package com.telmedor.ws.data.entity;

public class WVipsummary {
    private Integer id;

    private Integer datekey;

    private Integer vipcount;

    private Integer newvipcount;

    private Integer attentioncount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDatekey() {
        return datekey;
    }

    public void setDatekey(Integer datekey) {
        this.datekey = datekey;
    }

    public Integer getVipcount() {
        return vipcount;
    }

    public void setVipcount(Integer vipcount) {
        this.vipcount = vipcount;
    }

    public Integer getNewvipcount() {
        return newvipcount;
    }

    public void setNewvipcount(Integer newvipcount) {
        this.newvipcount = newvipcount;
    }

    public Integer getAttentioncount() {
        return attentioncount;
    }

    public void setAttentioncount(Integer attentioncount) {
        this.attentioncount = attentioncount;
    }
}
