/*
 * Adds a nullable Byte readed value to the sendmapid and vipid key it inherits.
 */
package com.telmedor.ws.data.entity;

public class WSendmapdtl extends WSendmapdtlKey {
    private Byte readed;

    public Byte getReaded() {
        return readed;
    }

    public void setReaded(Byte readed) {
        this.readed = readed;
    }
}
