/*
 * Describes one variant: an id, a string-to-string attribute map, a price, a stock count and a
 * cover string. Fields stay 0, 0.0 or null until set.
 */
package com.gardafen.android.api;

import java.util.Map;

public class Property {

	private int mId;
	private Map<String, String> mAttributes;
	private double mPrice;
	private int mStock;
	private String mCover;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public Map<String, String> getAttributes() {
		return mAttributes;
	}

	/**
	 * Keeps the map reference as passed, so later changes by the caller show through here.
	 */
	public void setAttributes(Map<String, String> attributes) {
		mAttributes = attributes;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		mPrice = price;
	}

	public int getStock() {
		return mStock;
	}

	public void setStock(int stock) {
		mStock = stock;
	}

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

}
