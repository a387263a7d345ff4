/*
 * Plain holder of one collection's details: name, counts, flags, valuation range, description and
 * creation time. Each setter stores its value unchecked, and strings stay null and numbers 0 or
 * false until set.
 */
package com.gardafen.android.api;

/**
 * Shares its simple name with java.util.Collection, so a file that uses both must write one of
 * them fully qualified.
 */
public class Collection {

	private int mId;
	private String mName;
	private int mFansCount;
	private int mCommentsCount;
	private boolean mIsIdentifiable;
	/**
	 * Held as a single string rather than as two numbers.
	 */
	private String mValuationRange;
	private String mCreateTime;
	private String mDescription;
	private boolean mIsFavouriting;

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

	public int getFansCount() {
		return mFansCount;
	}

	public void setFansCount(int fansCount) {
		mFansCount = fansCount;
	}

	public int getCommentsCount() {
		return mCommentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		mCommentsCount = commentsCount;
	}

	public boolean isIdentifiable() {
		return mIsIdentifiable;
	}

	public void setIdentifiable(boolean identifiable) {
		mIsIdentifiable = identifiable;
	}

	public String getValuationRange() {
		return mValuationRange;
	}

	public void setValuationRange(String valuationRange) {
		mValuationRange = valuationRange;
	}

	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public boolean isFavouriting() {
		return mIsFavouriting;
	}

	public void setFavouriting(boolean favouriting) {
		mIsFavouriting = favouriting;
	}

}
