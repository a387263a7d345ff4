/*
 * Lists the goods that belong to the user named by the "id" extra, page by page. The first load,
 * pull-to-refresh and scroll-to-end all call getItems with a page number. One shared listener
 * merges each response into mGoodsList and resets both loading indicators. mCurrentPage remembers
 * the last confirmed page, so load-more always asks for the one after it.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserItemsRequest;
import com.gardafen.android.request.GetUserItemsRequest.OnGetUserItemsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class UserGoodsActivity extends BaseActivity {

	/**
	 * Id sent with every items request; it comes from the "id" extra and is null if that extra is
	 * absent.
	 */
	private String mUserId;
	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	/**
	 * Starts at 0, so nothing is confirmed before the first successful response; after page 3
	 * arrives, load-more asks for page 4.
	 */
	private int mCurrentPage = 0;

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {

			// The spinner is set by hand because no swipe started this load.
			mLayoutRefresh.setRefreshing(true);
			getItems(1);
		}
	};

	private OnGetUserItemsFinishedListener mOnGetUserItemsFinishedListener = new OnGetUserItemsFinishedListener() {

		@Override
		public void onGetUserItemsFinished(Response response, Page page,
				List<GoodsItem> resultList) {

			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();
				// A page-1 response replaces the rows, so a refresh shows fresh data instead of
				// appending duplicates; later pages are appended.
				if (mCurrentPage == 1) {
					mGoodsList.clear();
					mGoodsList.addAll(resultList);
					mGoodsAdapter.notifyDataSetInvalidated();
				} else {
					mGoodsList.addAll(resultList);
					mGoodsAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(UserGoodsActivity.this, response);
			}

			// Runs on failure too: a missing page turns has-more off, and both indicators are
			// cleared so the user can retry.
			mListView.setHasMore((page != null && page.hasMore()));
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

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {

			// A failed request leaves mCurrentPage as it was, so the same page is asked for again.
			getItems(mCurrentPage + 1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_goods);

		mUserId = getIntent().getStringExtra("id");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mGoodsList = new ArrayList<GoodsItem>();
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// The first load is posted so it runs on the UI thread after onCreate has finished wiring
		// the views.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private void getItems(int page) {

		// A fresh request per call, all reporting to the one listener above.
		GetUserItemsRequest request = new GetUserItemsRequest(mUserId);
		request.setPage(page);
		request.setListener(mOnGetUserItemsFinishedListener);
		request.send(this);
	}
}
