/*
 * Bundles one WGoods record and one WGoodsdec record with six lists of related records into a
 * single object that can be handed around as a unit. Each getter returns the stored reference and
 * each setter stores its argument as given, with no copying, checks or required call order.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class Goodsedit {
	private WGoods wGoods;
	/**
	 * Every field starts null, and a list stays null rather than empty until its setter runs, so
	 * readers must check for null before iterating.
	 */
	private List<WGoodswebtypeKey> wGoodswebtype;
	private List<WGoodsimg> wGoodsimg;
	private WGoodsdec wGoodsdec;
	private List<WGoodsdtlimg> wGoodsdtlimg;
	private List<WStore> wStore;
	private List<WGoodslabelKey> wGoodslabels;
	private List<WGoodsmodelimg> wGoodsmodelimg;
	public WGoodsdec getwGoodsdec() {
		return wGoodsdec;
	}
	public void setwGoodsdec(WGoodsdec wGoodsdec) {
		this.wGoodsdec = wGoodsdec;
	}
	/**
	 * Under the JavaBeans naming rules, getwGoods names the property wGoods, which matches the
	 * field; getWGoods would name it WGoods instead.
	 */
	public WGoods getwGoods() {
		return wGoods;
	}
	public void setwGoods(WGoods wGoods) {
		this.wGoods = wGoods;
	}
	
	public List<WGoodsimg> getwGoodsimg() {
		return wGoodsimg;
	}
	/**
	 * The setters keep the caller's list object itself, so items later added or removed through
	 * either reference are seen by both.
	 */
	public void setwGoodsimg(List<WGoodsimg> wGoodsimg) {
		this.wGoodsimg = wGoodsimg;
	}
	public List<WGoodsdtlimg> getwGoodsdtlimg() {
		return wGoodsdtlimg;
	}
	public void setwGoodsdtlimg(List<WGoodsdtlimg> wGoodsdtlimg) {
		this.wGoodsdtlimg = wGoodsdtlimg;
	}
	public List<WStore> getwStore() {
		return wStore;
	}
	public void setwStore(List<WStore> wStore) {
		this.wStore = wStore;
	}
	public List<WGoodslabelKey> getwGoodslabels() {
		return wGoodslabels;
	}
	public void setwGoodslabels(List<WGoodslabelKey> wGoodslabels) {
		this.wGoodslabels = wGoodslabels;
	}
	public List<WGoodswebtypeKey> getwGoodswebtype() {
		return wGoodswebtype;
	}
	public void setwGoodswebtype(List<WGoodswebtypeKey> wGoodswebtype) {
		this.wGoodswebtype = wGoodswebtype;
	}
	public List<WGoodsmodelimg> getwGoodsmodelimg() {
		return wGoodsmodelimg;
	}
	public void setwGoodsmodelimg(List<WGoodsmodelimg> wGoodsmodelimg) {
		this.wGoodsmodelimg = wGoodsmodelimg;
	}
}
