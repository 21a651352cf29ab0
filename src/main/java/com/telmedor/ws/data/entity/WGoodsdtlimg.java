/*
 * Adds a path string and a Byte imgindex to the goodsid and goodsdtlimgid inherited from
 * WGoodsdtlimgKey. The path setter trims whitespace and leaves null unchanged.
 */
package com.telmedor.ws.data.entity;

public class WGoodsdtlimg extends WGoodsdtlimgKey {
    private String goodsdtlimgpath;

    private Byte imgindex;

    public String getGoodsdtlimgpath() {
        return goodsdtlimgpath;
    }

    public void setGoodsdtlimgpath(String goodsdtlimgpath) {
        this.goodsdtlimgpath = goodsdtlimgpath == null ? null : goodsdtlimgpath.trim();
    }

    public Byte getImgindex() {
        return imgindex;
    }

    public void setImgindex(Byte imgindex) {
        this.imgindex = imgindex;
    }
}
