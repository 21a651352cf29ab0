/*
 * Links one img string to a foot scan through footscanid and rorl, with footimgid as its own id.
 * The footscanid and rorl pair is the same pair of fields as in WFootscandtlKey.
 */
package com.telmedor.ws.data.entity;

public class WFootimg {
    /**
     * Because each image has its own footimgid, nothing here stops several images from sharing one
     * footscanid and rorl pair.
     */
    private Integer footimgid;

    private Integer footscanid;

    private Byte rorl;

    private String img;

    public Integer getFootimgid() {
        return footimgid;
    }

    public void setFootimgid(Integer footimgid) {
        this.footimgid = footimgid;
    }

    public Integer getFootscanid() {
        return footscanid;
    }

    public void setFootscanid(Integer footscanid) {
        this.footscanid = footscanid;
    }

    public Byte getRorl() {
        return rorl;
    }

    public void setRorl(Byte rorl) {
        this.rorl = rorl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
