/*
 * Serializable holder of one place at three levels, province, city and district, each stored as an
 * int id paired with a name. Each of the six private fields has one getter and one setter, and no
 * value is checked or derived.
 */
package com.gardafen.android.api;

import java.io.Serializable;

public class RegionInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization matches stored instances by this value rather than by a
	 * computed one.
	 */
	private static final long serialVersionUID = 1L;
	private int mProvinceId;
	private String mProvinceName;
	private int mCityId;
	private String mCityName;
	private int mDistrictId;
	private String mDistrictName;

	public int getProvinceId() {
		return mProvinceId;
	}

	public void setProvinceId(int provinceId) {
		mProvinceId = provinceId;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public void setProvinceName(String provinceName) {
		mProvinceName = provinceName;
	}

	public int getCityId() {
		return mCityId;
	}

	public void setCityId(int cityId) {
		mCityId = cityId;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public int getDistrictId() {
		return mDistrictId;
	}

	public void setDistrictId(int districtId) {
		mDistrictId = districtId;
	}

	public String getDistrictName() {
		return mDistrictName;
	}

	public void setDistrictName(String districtName) {
		mDistrictName = districtName;
	}

}
