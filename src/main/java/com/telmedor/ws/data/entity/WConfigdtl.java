/*
 * Pairs a Short configid with its itemvalue string. Because the id is a Short, its values stay
 * within -32768 to 32767, and both fields are null until set.
 */
package com.telmedor.ws.data.entity;

/**
 * 配置详情
 *
 *
 */
public class WConfigdtl {

    private Short configid;
    /**
     * 配置内容
     *
     */
    private String itemvalue;

    public Short getConfigid() {
        return configid;
    }

    public void setConfigid(Short configid) {
        this.configid = configid;
    }

    public String getItemvalue() {
        return itemvalue;
    }

    public void setItemvalue(String itemvalue) {
        this.itemvalue = itemvalue;
    }
}
