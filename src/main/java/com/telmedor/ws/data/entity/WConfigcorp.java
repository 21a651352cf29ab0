/*
 * Holds one row keyed by configcorpid with three strings, appid, teken and idkey. Each is stored
 * and returned unchanged through its own getter and setter, and nothing here checks that any of
 * them is present.
 */
package com.telmedor.ws.data.entity;

/**
 * 企业配置表
 */
public class WConfigcorp {
    /**
     * 企业配置
     *
     */
    private Integer configcorpid;

    /**
     * Appid
     *
     */
    private String appid;

    /**
     * Teken
     *
     */
    private String teken;

    /**
     * Idkey
     *
     */
    private String idkey;

    public Integer getConfigcorpid() {
        return configcorpid;
    }

    public void setConfigcorpid(Integer configcorpid) {
        this.configcorpid = configcorpid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * The accessors keep the spelling teken, so any mapping by property name must use that
     * spelling too.
     */
    public String getTeken() {
        return teken;
    }

    public void setTeken(String teken) {
        this.teken = teken;
    }

    public String getIdkey() {
        return idkey;
    }

    public void setIdkey(String idkey) {
        this.idkey = idkey;
    }
}
