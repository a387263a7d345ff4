/*
 * Shows the user's favorite items (goods) in a paged list with pull-to-refresh and load-more.
 * onCreate binds mGoodsList to a GoodsAdapter on the load-more list view and posts a runnable that
 * turns on the refresh indicator and requests page 1. getItems sends a GetFavoritesItemsRequest
 * for a given page. Its finished listener rebuilds the list for page 1 or appends for later pages,
 * reports failures through AppUtils.handleErrorResponse, and then updates has-more, loading and
 * refresh state. mCurrentPage is what links that listener to load-more.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetFavoritesItemsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FavoritesGoodsActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;

	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;

	/**
	 * Holds the current page from the last successful response; a failed response leaves it
	 * unchanged, so the next load-more asks again for the same next page.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites_goods);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mGoodsList = new ArrayList<GoodsItem>();
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getItems(1);
		}
	};

	/**
	 * A new request object is built for each page, so the same listener field serves first load,
	 * refresh and load-more.
	 */
	private void getItems(int page) {
		GetFavoritesItemsRequest getFavoritesItemsRequest = new GetFavoritesItemsRequest();
		getFavoritesItemsRequest.setPage(page);
		getFavoritesItemsRequest.setListener(mOnGetFavoritesItemsFinishedListener);
		getFavoritesItemsRequest.send(this);
	}

	private GetFavoritesItemsRequest.OnGetFavoritesItemsFinishedListener mOnGetFavoritesItemsFinishedListener = new GetFavoritesItemsRequest.OnGetFavoritesItemsFinishedListener() {

		@Override
		public void onGetFavoritesItemsFinished(Response response, Page page, List<GoodsItem> list) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();

				if (mCurrentPage == 1) {
					mGoodsList.clear();
					mGoodsList.addAll(list);
					mGoodsAdapter.notifyDataSetInvalidated();
				} else {
					mGoodsList.addAll(list);
					mGoodsAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(FavoritesGoodsActivity.this, response);
			}

			mListView.setHasMore(page != null && page.hasMore());
			// Cleared in every outcome, so the list view's loading state is reset even when the
			// request failed.
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			getItems(1);
		}
	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getItems(mCurrentPage + 1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
