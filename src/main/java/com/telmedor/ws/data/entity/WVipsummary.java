package com.telmedor.ws.data.entity;

import java.util.Date;

public class WVipsummary {
    private Integer id;

    private Date sumdate;

    private Integer vipcount;

    private Integer newvipcount;

    private Integer attentioncount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getSumdate() {
        return sumdate;
    }

    public void setSumdate(Date sumdate) {
        this.sumdate = sumdate;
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
