/*
 * Adds a nullable stopflag to the goodsid and colorid pair inherited from GoodscolorKey.
 */
package com.telmedor.ws.data.entity;

public class Goodscolor extends GoodscolorKey {
    private Boolean stopflag;

    public Boolean getStopflag() {
        return stopflag;
    }

    public void setStopflag(Boolean stopflag) {
        this.stopflag = stopflag;
    }
}
