/*
 * Serializable record of one category's columns plus a children list of the same type, so
 * categories can be nested into a tree in memory. Every field is exposed through plain getters and
 * setters with no checks, and all fields except children start null.
 */
package com.telmedor.ws.data.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so every field has to be serializable as well; the default ArrayList and these
 * field types are.
 */
public class CCategory implements Serializable {
    private Integer categoryid;

    private String categoryno;

    private String category;

    private Integer categorypid;

    /**
     * BigDecimal keeps the rate exact, for example 0.05 stays 0.05 instead of becoming a binary
     * approximation.
     */
    private BigDecimal brokeragerate;

    /**
     * Short fields hold -32768 to 32767 and stay null until set.
     */
    private Short displayidx;

    private Short pagesize;

    /**
     * Boolean wrapper, so showcase has three states: true, false, and null when unset.
     */
    private Boolean showcase;

    private String imagetitle;

    private String imagead;

    private String imagemobile;

    private String adurl;

    private String memo;

    private String creater;

    /**
     * Date objects are mutable and are returned as the same instance, so changing a returned Date
     * changes this record.
     */
    private Date created;

    private String modifier;

    private Date modified;

    private String confirmer;

    private Date confirmed;

    /**
     * Byte status holds -128 to 127 and is null until set.
     */
    private Byte status;

    public Integer getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(Integer categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryno() {
        return categoryno;
    }

    public void setCategoryno(String categoryno) {
        this.categoryno = categoryno;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getCategorypid() {
        return categorypid;
    }

    public void setCategorypid(Integer categorypid) {
        this.categorypid = categorypid;
    }

    public BigDecimal getBrokeragerate() {
        return brokeragerate;
    }

    public void setBrokeragerate(BigDecimal brokeragerate) {
        this.brokeragerate = brokeragerate;
    }

    public Short getDisplayidx() {
        return displayidx;
    }

    public void setDisplayidx(Short displayidx) {
        this.displayidx = displayidx;
    }

    public Short getPagesize() {
        return pagesize;
    }

    public void setPagesize(Short pagesize) {
        this.pagesize = pagesize;
    }

    public Boolean getShowcase() {
        return showcase;
    }

    public void setShowcase(Boolean showcase) {
        this.showcase = showcase;
    }

    public String getImagetitle() {
        return imagetitle;
    }

    public void setImagetitle(String imagetitle) {
        this.imagetitle = imagetitle;
    }

    public String getImagead() {
        return imagead;
    }

    public void setImagead(String imagead) {
        this.imagead = imagead;
    }

    public String getImagemobile() {
        return imagemobile;
    }

    public void setImagemobile(String imagemobile) {
        this.imagemobile = imagemobile;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getConfirmer() {
        return confirmer;
    }

    public void setConfirmer(String confirmer) {
        this.confirmer = confirmer;
    }

    public Date getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Date confirmed) {
        this.confirmed = confirmed;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
    /**
     * Starting with an empty ArrayList means getChildren returns a list rather than null unless
     * setChildren was given null.
     */
    private List<CCategory> children = new ArrayList< CCategory >();

    /**
     * This returns the live list, so adding to it changes this category's children.
     */
    public List<CCategory> getChildren() {
        return children;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show up here.
     */
    public void setChildren(List<CCategory> children) {
        this.children = children;
    }
}
