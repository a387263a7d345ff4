/*
 * Pairs one Chic with one GoodsItem; both start null and are stored by reference.
 */
package com.gardafen.android.api;

public class ChicItem {
	private Chic mChic;
	private GoodsItem mGoods;
	
	public Chic getChic() {
		return mChic;
	}
	public void setChic(Chic chic) {
		this.mChic = chic;
	}
	public GoodsItem getGoods() {
		return mGoods;
	}
	public void setGoods(GoodsItem goods) {
		this.mGoods = goods;
	}
}
