/*
 * Carries one chat record: the ids and nicknames for a vip side and a guide side, the sent
 * content, who sent it and when, whether it was read, its content type, and optional image and
 * link strings. Each field has a plain getter and setter with no validation, so a field holds
 * whatever the caller set, null included.
 */
package com.telmedor.ws.data.entity;

import java.util.Date;

public class WChat {
    private Long chatid;

    private String uid; //用户id

    private String vipid;

    private String vipnick;

    private String guideid;

    private String guidenick;

    private String sendcontent;

    /**
     * sender is a Byte with no named constants here, so callers decide which side a value denotes.
     * It is null until set.
     */
    private Byte sender;

    private Date sendtime;

    /**
     * readed is a Boolean, not a boolean, so it has three states: true, false, and null when it
     * was never set.
     */
    private Boolean readed; //是否已读

    private Byte ctype;	 //内容类型

    private String imgurl;

    /**
     * imgurl and linkurl are independent strings, and nothing here requires either one to be set
     * for a given ctype.
     */
    private String linkurl;

    public Long getChatid() {
        return chatid;
    }

    public void setChatid(Long chatid) {
        this.chatid = chatid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getVipnick() {
        return vipnick;
    }

    public void setVipnick(String vipnick) {
        this.vipnick = vipnick;
    }

    public String getGuideid() {
        return guideid;
    }

    public void setGuideid(String guideid) {
        this.guideid = guideid;
    }

    public String getGuidenick() {
        return guidenick;
    }

    public void setGuidenick(String guidenick) {
        this.guidenick = guidenick;
    }

    public String getSendcontent() {
        return sendcontent;
    }

    public void setSendcontent(String sendcontent) {
        this.sendcontent = sendcontent;
    }

    public Byte getSender() {
        return sender;
    }

    public void setSender(Byte sender) {
        this.sender = sender;
    }

    public Date getSendtime() {
        return sendtime;
    }

    public void setSendtime(Date sendtime) {
        this.sendtime = sendtime;
    }

    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

    public Byte getCtype() {
        return ctype;
    }

    public void setCtype(Byte ctype) {
        this.ctype = ctype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
