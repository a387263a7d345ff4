/*
 * Holds a type string plus three slots: a GoodsItem, a ChicItem and a FeatureItem. Nothing here
 * ties the type to which slot is filled, or stops several slots from being set at once.
 */
package com.gardafen.android.api;

public class MarketTrend {
	private String mType;
	private GoodsItem mGoods;
	private ChicItem mChic;
	private FeatureItem mFeature;
	
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public GoodsItem getGoods() {
		return mGoods;
	}
	public void setGoods(GoodsItem goods) {
		this.mGoods = goods;
	}
	public ChicItem getChic() {
		return mChic;
	}
	public void setChic(ChicItem chic) {
		this.mChic = chic;
	}
	public FeatureItem getFeature() {
		return mFeature;
	}
	public void setFeature(FeatureItem feature) {
		this.mFeature = feature;
	}
}
