/*
 * Shows a paged, searchable list of features for the keyword passed in the launching intent's
 * "keyword" extra. getFeatures sends one request per page with the current mKeyword, and the
 * shared finished-listener replaces the list on page 1 or appends later pages, then clears the
 * list view's load-more flag and the refresh spinner. The first load, pull-to-refresh and a search
 * typed into the text box all request page 1; reaching the end of the list requests mCurrentPage +
 * 1.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.FeatureAdapter;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetSearchFeaturesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFeaturesActivity extends BaseActivity {
	private String mKeyword;
	private List<FeatureItem> mFeatureList;
	private FeatureAdapter mFeatureAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	/**
	 * Page of the last successful response, 0 before any. After page 3 loads, load-more asks for
	 * page 4; a failure leaves it as is, so load-more retries the same page.
	 */
	private int mCurrentPage = 0;
	private EditText mEditContent;

	/**
	 * Posted to mLayoutRefresh so the page-1 load and spinner start from the view's message queue,
	 * after the calling callback finishes.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getFeatures(1);
		}
	};

	private GetSearchFeaturesRequest.OnGetSearchFeaturesFinishedListener mOnGetSearchFeaturesFinishedListener = new GetSearchFeaturesRequest.OnGetSearchFeaturesFinishedListener() {
		@Override
		public void onGetSearchFeaturesFinished(Response response, Page page, List<FeatureItem> featureList) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();
				// A page-1 response replaces everything shown and invalidates the adapter; other
				// pages are added to the end of mFeatureList.
				if (mCurrentPage == 1) {
					mFeatureList.clear();
					mFeatureList.addAll(featureList);
					mFeatureAdapter.notifyDataSetInvalidated();
				} else {
					mFeatureList.addAll(featureList);
					mFeatureAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(SearchFeaturesActivity.this, response);
			}
			// Reached on both success and failure, so the spinner and load-more indicator always
			// stop; a null page disables further load-more.
			mListView.setHasMore(page != null && page.hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getFeatures(1);
		}
	};

	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			getFeatures(mCurrentPage + 1);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Runs for every editor action regardless of actionId: the trimmed text becomes the
			// new keyword and page 1 is reloaded.
			mKeyword = mEditContent.getText().toString().trim();
			AppUtils.hideSoftInput(SearchFeaturesActivity.this);
			mLayoutRefresh.post(mInitDataRunnable);
			mEditContent.clearFocus();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_features);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mKeyword = getIntent().getStringExtra("keyword");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		mEditContent.setText(mKeyword);

		mFeatureList = new ArrayList<FeatureItem>();
		mFeatureAdapter = new FeatureAdapter(this, mFeatureList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mFeatureAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	/**
	 * Sends one request for the given page using the keyword held at call time; the result arrives
	 * in mOnGetSearchFeaturesFinishedListener.
	 */
	private void getFeatures(int page) {
		GetSearchFeaturesRequest getSearchFeaturesRequest = new GetSearchFeaturesRequest();
		getSearchFeaturesRequest.setPage(page);
		getSearchFeaturesRequest.setKeyword(mKeyword);
		getSearchFeaturesRequest.setListener(mOnGetSearchFeaturesFinishedListener);
		getSearchFeaturesRequest.send(this);
	}
}
