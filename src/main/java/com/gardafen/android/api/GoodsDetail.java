/*
 * Gathers everything one goods detail holds: the goods, its user and shop, photos, share data, and
 * lists of chics, tags, comments and related goods. Setters keep references as given, so lists are
 * shared rather than copied, and they stay null until set.
 */
package com.gardafen.android.api;

import java.util.List;

public class GoodsDetail {

	private Goods mGoods;
	private User mUser;
	private Shop mShop;
	private Photos mPhotos;
	private Share mShare;
	private List<Chic> mChics;
	private List<Tag> mTags;
	private List<Comment> mComments;
	/**
	 * Each related entry is a GoodsItem, whose Goods can be passed to
	 * ActivityHelper.startMarketDetailActivity to open its detail screen.
	 */
	private List<GoodsItem> mRelated;

	public Goods getGoods() {
		return mGoods;
	}

	public void setGoods(Goods goods) {
		mGoods = goods;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public Shop getShop() {
		return mShop;
	}

	public void setShop(Shop shop) {
		mShop = shop;
	}

	public Photos getPhotos() {
		return mPhotos;
	}

	public void setPhotos(Photos photos) {
		mPhotos = photos;
	}

	public Share getShare() {
		return mShare;
	}

	public void setShare(Share share) {
		mShare = share;
	}

	public List<Chic> getChics() {
		return mChics;
	}

	public void setChics(List<Chic> chics) {
		mChics = chics;
	}

	public List<Tag> getTags() {
		return mTags;
	}

	public void setTags(List<Tag> tags) {
		mTags = tags;
	}

	public List<Comment> getComments() {
		return mComments;
	}

	public void setComments(List<Comment> comments) {
		mComments = comments;
	}

	public List<GoodsItem> getRelated() {
		return mRelated;
	}

	public void setRelated(List<GoodsItem> related) {
		mRelated = related;
	}

}
