/*
 * Plain holder of a region's numeric id and name, read and written through accessors.
 */
package com.gardafen.android.api;

public class Region {

	private int mId;
	private String mName;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

}
