/*
 * Records one change of a vipid from oldviptypeid to newviptypeid, with a changedate and the
 * username, under a string id. Every string setter trims whitespace and keeps null as null.
 * changedate is stored as the given Date reference, so later changes to that object show through.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WViptypehistory {
    private String id;

    private String vipid;

    private String oldviptypeid;

    private String newviptypeid;

    private Date changedate;

    private String username;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // After trimming, " 7 " and "7" are stored as the same id.
        this.id = id == null ? null : id.trim();
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid == null ? null : vipid.trim();
    }

    public String getOldviptypeid() {
        return oldviptypeid;
    }

    public void setOldviptypeid(String oldviptypeid) {
        // Old and new type ids are stored separately; nothing checks that they differ.
        this.oldviptypeid = oldviptypeid == null ? null : oldviptypeid.trim();
    }

    public String getNewviptypeid() {
        return newviptypeid;
    }

    public void setNewviptypeid(String newviptypeid) {
        this.newviptypeid = newviptypeid == null ? null : newviptypeid.trim();
    }

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? null : username.trim();
    }
}
