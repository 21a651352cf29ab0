/*
 * Adds a creater value to the role and operating id pair from WRightKey.
 */
package com.telmedor.ws.data.entity;

public class WRight extends WRightKey {
    private Integer creater;

    public Integer getCreater() {
        return creater;
    }

    public void setCreater(Integer creater) {
        this.creater = creater;
    }
}
