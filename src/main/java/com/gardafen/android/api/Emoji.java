/*
 * Plain holder that pairs an emoji id with a character string and a face name, each stored
 * unchecked.
 */
package com.gardafen.android.api;

public class Emoji {

	private int mId;
	private String mCharacter;
	private String mFaceName;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getCharacter() {
		return mCharacter;
	}

	public void setCharacter(String character) {
		mCharacter = character;
	}

	public void setFaceName(String faceName) {
		mFaceName = faceName;
	}

}
