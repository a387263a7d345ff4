/*
 * Groups Skus under one shop, with a type string, a delivery amount and an edit-mode flag. The
 * flag belongs to the group, so each group switches edit mode on its own.
 */
package com.gardafen.android.api;

import java.util.List;

public class SkuGroup {
	private String mType;
	/**
	 * Stored apart from the skus' prices, and nothing here adds them together.
	 */
	private double mDeliveryAmount;
	private Shop mShop;
	private List<Sku> mSkus;
	private boolean mIsEditMode;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public double getDeliveryAmount() {
		return mDeliveryAmount;
	}

	public void setDeliveryAmount(double deliveryAmount) {
		mDeliveryAmount = deliveryAmount;
	}

	public Shop getShop() {
		return mShop;
	}

	public void setShop(Shop shop) {
		mShop = shop;
	}

	public List<Sku> getSkus() {
		return mSkus;
	}

	public void setSkus(List<Sku> skus) {
		mSkus = skus;
	}

	public boolean isEditMode() {
		return mIsEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}

}
