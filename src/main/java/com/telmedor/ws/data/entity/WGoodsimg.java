/*
 * Adds a path string and a Byte mainimg to the goodsid and goodsimgid inherited from WGoodsimgKey.
 * The path setter trims and passes null through unchanged.
 */
package com.telmedor.ws.data.entity;

public class WGoodsimg extends WGoodsimgKey {
    private String goodsimgpath;

    private Byte mainimg;

    public String getGoodsimgpath() {
        return goodsimgpath;
    }

    public void setGoodsimgpath(String goodsimgpath) {
        this.goodsimgpath = goodsimgpath == null ? null : goodsimgpath.trim();
    }

    public Byte getMainimg() {
        return mainimg;
    }

    public void setMainimg(Byte mainimg) {
        this.mainimg = mainimg;
    }
}
