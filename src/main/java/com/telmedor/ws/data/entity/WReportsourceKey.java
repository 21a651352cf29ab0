/*
 * Holds the allocation document number and goods code that WReportsource inherits, each a String
 * read and written directly.
 */
package com.telmedor.ws.data.entity;

public class WReportsourceKey {

    //店铺配货单单号
    private String possalesid;
    //商品代码
    private String goodsid;

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

	public String getPossalesid() {
		return possalesid;
	}

	public void setPossalesid(String possalesid) {
		this.possalesid = possalesid;
	}

}
