/*
 * Holds the paging state of a list: current page, page count, per-page limit and total count.
 * hasMore uses these to decide whether another page exists.
 */
package com.gardafen.android.api;

public class Page {

	private int mCurrentPage;
	private int mNumberPages;
	private int mLimitValue;
	private int mTotalCount;

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setNumberPages(int numberPages) {
		mNumberPages = numberPages;
	}

	public int getNumberPages() {
		return mNumberPages;
	}

	public void setLimitValue(int limitValue) {
		mLimitValue = limitValue;
	}

	public int getLimitValue() {
		return mLimitValue;
	}

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	/**
	 * True while the current page is below the page count: page 2 of 3 gives true, 3 of 3 gives
	 * false, and the all-zero defaults give false.
	 */
	public boolean hasMore() {
		return mCurrentPage < mNumberPages;
	}

}
