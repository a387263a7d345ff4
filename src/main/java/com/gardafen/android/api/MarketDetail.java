/*
 * Groups a MarketHeader, share data, a Page and a list of GoodsItem entries. It has the same shape
 * as FeatureDetail, but a header takes the place of the Feature and the User. Each part starts
 * null until it is set.
 */
package com.gardafen.android.api;

import java.util.List;

public class MarketDetail {
	private MarketHeader mHeader;
	private Share mShare;
	private Page mPage;
	private List<GoodsItem> mGoodsList;
	
	public MarketHeader getHeader() {
		return mHeader;
	}
	public void setHeader(MarketHeader header) {
		this.mHeader = header;
	}
	public Share getShare() {
		return mShare;
	}
	public void setShare(Share share) {
		this.mShare = share;
	}
	public Page getPage() {
		return mPage;
	}
	public void setPage(Page page) {
		this.mPage = page;
	}
	public List<GoodsItem> getGoodsList() {
		return mGoodsList;
	}
	public void setGoodsList(List<GoodsItem> goodsList) {
		this.mGoodsList = goodsList;
	}
}
