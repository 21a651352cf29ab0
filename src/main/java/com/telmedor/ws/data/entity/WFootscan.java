/*
 * Holds one foot-scan record in mutable fields: an Integer id, vipid, mobile, openid and device
 * id, a key and a secret string, one WFootscandtl for each side, and a list of WFootsize entries.
 * Each setter stores the reference as given, so the side objects and the list are shared with the
 * caller. Any field may be null.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class WFootscan {
    private Integer footscanid;

    private String vipid;

    private String mobile;

    private String openid;

    private String deviceid;

    private String key;

    private String secret;

    private WFootscandtl left;

    private WFootscandtl right;

    /**
     * Kept by reference, so adding to the caller's list later also changes what getSize returns,
     * and a null list stays null.
     */
    private List<WFootsize> size;

    public Integer getFootscanid() {
        return footscanid;
    }

    public void setFootscanid(Integer footscanid) {
        this.footscanid = footscanid;
    }

    public String getVipid() {
        return vipid;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public WFootscandtl getLeft() {
        return left;
    }

    public void setLeft(WFootscandtl left) {
        this.left = left;
    }

    public WFootscandtl getRight() {
        return right;
    }

    public void setRight(WFootscandtl right) {
        this.right = right;
    }

    public List<WFootsize> getSize() {
        return size;
    }

    public void setSize(List<WFootsize> size) {
        this.size = size;
    }
}
