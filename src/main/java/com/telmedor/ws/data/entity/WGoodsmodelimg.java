/*
 * Entity that adds an image path and a Byte index to the goods and color key fields it inherits;
 * the path setter trims text and leaves null as null.
 */
package com.telmedor.ws.data.entity;

public class WGoodsmodelimg extends WGoodsmodelimgKey {
    private String imgpath;

    private Byte imgindex;

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath == null ? null : imgpath.trim();
    }

    public Byte getImgindex() {
        return imgindex;
    }

    public void setImgindex(Byte imgindex) {
        this.imgindex = imgindex;
    }
}
