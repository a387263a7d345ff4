/*
 * Shows a paged, searchable list of goods for the keyword from the launching intent, narrowed by a
 * sort order and price bounds chosen in a separate filter screen. getItems sends one request per
 * page with the current keyword, sort and price bounds, and the shared finished-listener replaces
 * the list on page 1 or appends later pages. The first load, pull-to-refresh, a new search and a
 * returned filter all reload page 1; reaching the list end loads mCurrentPage + 1. The filter
 * screen gets the current values as extras and returns new ones through onActivityResult.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetSearchItemsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseActivity {
	/**
	 * Request code that lets onActivityResult tell the filter screen's result apart from any
	 * other.
	 */
	public static final int REQUEST_FILTER = 1;

	private String mKeyword;
	/**
	 * Sort sent with every request; starts as "default", and the price bounds start null, until a
	 * filter result replaces them.
	 */
	private String mSort = "default";
	private String mPriceMax;
	private String mPriceMin;
	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	/**
	 * Page of the last successful response, 0 before any; load-more asks for one past it, and a
	 * failed response leaves it unchanged so the same page is asked for again.
	 */
	private int mCurrentPage = 0;
	private EditText mEditContent;

	/**
	 * Posted to mLayoutRefresh so the spinner and the page-1 load start from the view's message
	 * queue after the current callback returns.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getItems(1);
		}
	};

	private GetSearchItemsRequest.OnGetSearchItemsFinishedListener mOnGetSearchItemsFinishedListener = new GetSearchItemsRequest.OnGetSearchItemsFinishedListener() {
		@Override
		public void onGetSearchItemsFinished(Response response, Page page, List<GoodsItem> goodsList) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();
				// Page 1 replaces the shown goods and invalidates the adapter; any other page is
				// appended.
				if (mCurrentPage == 1) {
					mGoodsList.clear();
					mGoodsList.addAll(goodsList);
					mGoodsAdapter.notifyDataSetInvalidated();
				} else {
					mGoodsList.addAll(goodsList);
					mGoodsAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(SearchGoodsActivity.this, response);
			}
			// Runs on success and failure alike, so the spinner and the load-more indicator always
			// stop; a null page turns load-more off.
			mListView.setHasMore(page != null && page.hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getItems(1);
		}
	};

	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			getItems(mCurrentPage + 1);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnFilterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the current sort and price bounds so the filter screen opens with them; its
			// reply is handled in onActivityResult.
			Intent intent = new Intent(SearchGoodsActivity.this, MarketFilterActivity.class);
			intent.putExtra("sort", mSort);
			intent.putExtra("price_max", mPriceMax);
			intent.putExtra("price_min", mPriceMin);
			startActivityForResult(intent, REQUEST_FILTER);
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action starts a new search with the trimmed text, keeping the current
			// sort and price bounds.
			mKeyword = mEditContent.getText().toString().trim();
			AppUtils.hideSoftInput(SearchGoodsActivity.this);
			mLayoutRefresh.post(mInitDataRunnable);
			mEditContent.clearFocus();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_goods);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mKeyword = getIntent().getStringExtra("keyword");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnFilter = (TextView) findViewById(R.id.btn_filter);
		btnFilter.setOnClickListener(mBtnFilterOnClickListener);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		mEditContent.setText(mKeyword);

		mGoodsList = new ArrayList<GoodsItem>();
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUEST_FILTER changes the filters; a cancelled filter screen
		// leaves them and the list as they were. Every returned value replaces the old one, then
		// page 1 is reloaded with them.
		if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER) {
			mSort = data.getStringExtra("sort");
			mPriceMax = data.getStringExtra("price_max");
			mPriceMin = data.getStringExtra("price_min");

			mLayoutRefresh.post(mInitDataRunnable);
		}
	}


	/**
	 * Reads keyword, sort and price bounds at call time, so a load-more after a filter change
	 * already uses the new filters; the reply goes to mOnGetSearchItemsFinishedListener.
	 */
	private void getItems(int page) {
		GetSearchItemsRequest getSearchItemsRequest = new GetSearchItemsRequest();
		getSearchItemsRequest.setPage(page);
		getSearchItemsRequest.setKeyword(mKeyword);
		getSearchItemsRequest.setSort(mSort);
		getSearchItemsRequest.setPriceMax(mPriceMax);
		getSearchItemsRequest.setPriceMin(mPriceMin);
		getSearchItemsRequest.setListener(mOnGetSearchItemsFinishedListener);
		getSearchItemsRequest.send(this);
	}
}
