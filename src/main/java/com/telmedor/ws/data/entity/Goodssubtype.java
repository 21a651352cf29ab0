/*
 * Extends GoodssubtypeKey with a name and a nullable Integer displayinx, both read and written
 * through plain accessors without checks.
 */
package com.telmedor.ws.data.entity;

public class Goodssubtype extends GoodssubtypeKey {
    private String name;

    private Integer displayinx;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDisplayinx() {
        return displayinx;
    }

    public void setDisplayinx(Integer displayinx) {
        this.displayinx = displayinx;
    }
}
