/*
 * Represents one purchasable line as shown in a cart. It holds ids for the line, its item and its
 * cart entry, plus a display name, an image URL, a properties string, a unit price, a quantity and
 * three flags. All state is plain fields with setters. The checked flag and the amount can be
 * changed independently, with no check between them.
 */
package com.gardafen.android.api;

public class Sku {
	private int mId;
	private int mItemId;
	/**
	 * Kept apart from mId and mItemId, so one object carries three separate ids.
	 */
	private int mCartItemId;
	private String mItemImageUrl;
	private String mItemName;
	/**
	 * Properties are one preformatted String here, unlike the attribute map in Property.
	 */
	private String mProperties;
	private double mPrice;
	private int mAmount;
	private boolean mIsIdentifyService;
	private boolean mIsInsureService;
	/**
	 * Selection state is stored on the model itself and defaults to false.
	 */
	private boolean mIsChecked;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		mItemId = itemId;
	}

	public int getCartItemId() {
		return mCartItemId;
	}

	public void setCartItemId(int cartItemId) {
		mCartItemId = cartItemId;
	}

	public String getItemImageUrl() {
		return mItemImageUrl;
	}

	public void setItemImageUrl(String itemImageUrl) {
		mItemImageUrl = itemImageUrl;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String itemName) {
		mItemName = itemName;
	}

	public String getProperties() {
		return mProperties;
	}

	public void setProperties(String properties) {
		mProperties = properties;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		mPrice = price;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public boolean isIdentifyService() {
		return mIsIdentifyService;
	}

	public void setIdentifyService(boolean isIdentifyService) {
		mIsIdentifyService = isIdentifyService;
	}

	public boolean isInsureService() {
		return mIsInsureService;
	}

	public void setInsureService(boolean isInsureService) {
		mIsInsureService = isInsureService;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		mIsChecked = isChecked;
	}

}
