/*
 * Shows the user's favorite chics in a paged list with pull-to-refresh and load-more. onCreate
 * wires the adapter to mChicList, then posts a runnable that shows the refresh indicator and
 * requests page 1. Every request, whether from first load, refresh or load-more, ends in one
 * finished listener. That listener replaces the list for page 1 or appends for later pages, then
 * updates the list's has-more and loading flags and stops the refresh indicator. mCurrentPage
 * holds the last page confirmed by a successful response and drives the next load-more.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.ChicAdapter;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetFavoritesChicsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FavoritesChicsActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;

	private List<ChicItem> mChicList;
	private ChicAdapter mChicAdapter;

	/**
	 * Starts at 0 but is never used to request page 0, because first load and refresh ask for page
	 * 1 explicitly.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites_chics);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mChicList = new ArrayList<ChicItem>();
		mChicAdapter = new ChicAdapter(this, mChicList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mChicAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posting defers the indicator and the first request to the view's message queue, so they
		// run after onCreate returns.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getChics(1);
		}
	};

	private void getChics(int page) {
		GetFavoritesChicsRequest getFavoritesChicsRequest = new GetFavoritesChicsRequest();
		getFavoritesChicsRequest.setPage(page);
		getFavoritesChicsRequest.setListener(mOnGetFavoritesChicsFinishedListener);
		getFavoritesChicsRequest.send(this);
	}

	private GetFavoritesChicsRequest.OnGetFavoritesChicsFinishedListener mOnGetFavoritesChicsFinishedListener = new GetFavoritesChicsRequest.OnGetFavoritesChicsFinishedListener() {

		@Override
		public void onGetFavoritesChicsFinished(Response response, Page page, List<ChicItem> list) {
			if (response.isSuccess()) {
				// Taken from the response rather than from the requested number, so load-more
				// continues from the page the server reports.
				mCurrentPage = page.getCurrentPage();

				if (mCurrentPage == 1) {
					mChicList.clear();
					mChicList.addAll(list);
					mChicAdapter.notifyDataSetInvalidated();
				} else {
					mChicList.addAll(list);
					mChicAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(FavoritesChicsActivity.this, response);
			}

			// Runs on success and failure alike; with a null page, has-more becomes false.
			mListView.setHasMore(page != null && page.hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			getChics(1);
		}
	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getChics(mCurrentPage + 1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
