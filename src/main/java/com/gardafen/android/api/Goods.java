/*
 * Mutable record for one goods entry, holding an id, a name, URLs, a price, a description, stock,
 * a type, a score, a comment count and two flags. Each setter stores its argument unchanged, so no
 * field is checked against any other.
 */
package com.gardafen.android.api;

public class Goods {
	private int mId;
	private String mName;
	private String mDetailUrl;
	/**
	 * The price is a String, so any arithmetic needs parsing first; a null or non-numeric value is
	 * stored as is.
	 */
	private String mFixedPrice;
	private String mDescription;
	private String mItemUrl;
	/**
	 * Stock and mIsSoldOut are set separately; a stock of 0 does not set the sold-out flag here.
	 */
	private int mTotalStock;
	private int mItemType;
	/**
	 * The average score is a double with no range enforced here.
	 */
	private double mAvgScore;
	/**
	 * Not derived from any list of comments; it holds whatever setCommentsCount last received.
	 */
	private int mCommentsCount;
	private boolean mIsFavouriting;
	private boolean mIsSoldOut;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getDetailUrl() {
		return mDetailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.mDetailUrl = detailUrl;
	}
	public String getFixedPrice() {
		return mFixedPrice;
	}
	public void setFixedPrice(String fixedPrice) {
		this.mFixedPrice = fixedPrice;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}
	public String getItemUrl() {
		return mItemUrl;
	}
	public void setItemUrl(String itemUrl) {
		this.mItemUrl = itemUrl;
	}
	public int getTotalStock() {
		return mTotalStock;
	}
	public void setTotalStock(int totalStock) {
		this.mTotalStock = totalStock;
	}
	public int getItemType() {
		return mItemType;
	}
	public void setItemType(int itemType) {
		this.mItemType = itemType;
	}
	public double getAvgScore() {
		return mAvgScore;
	}
	public void setAvgScore(double avgScore) {
		this.mAvgScore = avgScore;
	}
	public int getCommentsCount() {
		return mCommentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.mCommentsCount = commentsCount;
	}
	public boolean isFavouriting() {
		return mIsFavouriting;
	}
	public void setFavouriting(boolean isFavouriting) {
		this.mIsFavouriting = isFavouriting;
	}
	public boolean isSoldOut() {
		return mIsSoldOut;
	}
	public void setSoldOut(boolean isSoldOut) {
		this.mIsSoldOut = isSoldOut;
	}
}
