/*
 * Shows the user's favorite features in a paged list with pull-to-refresh and load-more. A posted
 * runnable starts the first load of page 1 after onCreate; a swipe refresh also asks for page 1,
 * and load-more asks for the page after mCurrentPage. All three go through getFeatures to one
 * finished listener. On success, that listener stores the reported page, replaces or extends
 * mFeatureList and notifies mFeatureAdapter; on failure, it hands the response to
 * AppUtils.handleErrorResponse. In both cases it then updates the list view's paging flags and
 * hides the refresh indicator.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.FeatureAdapter;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetFavoritesFeaturesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFeaturesActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;

	private List<FeatureItem> mFeatureList;
	private FeatureAdapter mFeatureAdapter;

	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites_features);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		// The listener below only clears and adds to this list and never reassigns it, so the
		// adapter built from it here stays the one that gets notified.
		mFeatureList = new ArrayList<FeatureItem>();
		mFeatureAdapter = new FeatureAdapter(this, mFeatureList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mFeatureAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Turning the indicator on here covers only the first load; a swipe refresh shows it
			// through the layout itself, so onRefresh just sends the request.
			mLayoutRefresh.setRefreshing(true);
			getFeatures(1);
		}
	};

	private void getFeatures(int page) {
		GetFavoritesFeaturesRequest getFavoritesFeaturesRequest = new GetFavoritesFeaturesRequest();
		getFavoritesFeaturesRequest.setPage(page);
		getFavoritesFeaturesRequest.setListener(mOnGetFavoritesFeaturesFinishedListener);
		getFavoritesFeaturesRequest.send(this);
	}

	private GetFavoritesFeaturesRequest.OnGetFavoritesFeaturesFinishedListener mOnGetFavoritesFeaturesFinishedListener = new GetFavoritesFeaturesRequest.OnGetFavoritesFeaturesFinishedListener() {

		@Override
		public void onGetFavoritesFeaturesFinished(Response response, Page page, List<FeatureItem> list) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();

				// For example, after pages 1 and 2 have loaded, a refresh returns page 1 and the
				// list is rebuilt from that page alone.
				if (mCurrentPage == 1) {
					mFeatureList.clear();
					mFeatureList.addAll(list);
					mFeatureAdapter.notifyDataSetInvalidated();
				} else {
					mFeatureList.addAll(list);
					mFeatureAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(FavoritesFeaturesActivity.this, response);
			}

			mListView.setHasMore(page != null && page.hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			getFeatures(1);
		}
	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getFeatures(mCurrentPage + 1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
