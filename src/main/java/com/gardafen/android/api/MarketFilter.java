/*
 * Plain holder of a key, a value and a list of catalog strings. The list reference is stored as
 * given and is null until set.
 */
package com.gardafen.android.api;

import java.util.List;

public class MarketFilter {

	private String mKey;
	private String mValue;
	private List<String> mCatalogs;

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public List<String> getCatalogs() {
		return mCatalogs;
	}

	public void setCatalogs(List<String> catalogs) {
		mCatalogs = catalogs;
	}

}
