/*
 * Shows a paged list of market features with pull-to-refresh and load-more. onCreate posts a
 * runnable that shows the spinner and requests page 1. Refresh requests page 1 again, and
 * load-more requests the page after mCurrentPage. One listener receives every reply: it replaces
 * or appends mFeatureList depending on the returned page number, then always updates the more,
 * loading and refreshing states.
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
import com.gardafen.android.request.GetMarketFeaturesRequest;
import com.gardafen.android.request.GetMarketFeaturesRequest.OnGetMarketFeaturesFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MarketFeaturesActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	private FeatureAdapter mFeatureAdapter;

	private List<FeatureItem> mFeatureList;
	/**
	 * Holds the page number from the last successful reply. It starts at 0, so an early load-more
	 * asks for page 1.
	 */
	private int mCurrentPage = 0;

	/**
	 * Posted to the refresh layout so it runs on the main thread after attachment, showing the
	 * spinner before the first request.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getFeatures(1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnGetMarketFeaturesFinishedListener mOnGetMarketFeaturesFinishedListener = new OnGetMarketFeaturesFinishedListener() {
		@Override
		public void onGetMarketFeaturesFinished(Response response, Page page, List<FeatureItem> featureList) {
			// 如果返回成功，更新数据
			if (response.isSuccess()) {
				// The server's page number decides the path: 1 clears and refills the list and
				// invalidates the adapter, and a later page, e.g. 2, appends and notifies a
				// change.
				mCurrentPage = page.getCurrentPage();
				if (mCurrentPage == 1) {
					mFeatureList.clear();
					mFeatureList.addAll(featureList);
					mFeatureAdapter.notifyDataSetInvalidated();
				} else {
					mFeatureList.addAll(featureList);
					mFeatureAdapter.notifyDataSetChanged();
				}
			} else {
				// 如果返回失败，提示错误信息
				AppUtils.handleErrorResponse(MarketFeaturesActivity.this, response);
			}
			// 设置是否还有更多数据
			mListView.setHasMore(page != null && page.hasMore());
			// 设置停止加载更多
			mListView.setLoadingMore(false);
			// 设置停止刷新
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
			// Example: with page 3 already loaded, load-more requests page 4.
			int page = mCurrentPage + 1;
			getFeatures(page);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用父类的onCreate
		super.onCreate(savedInstanceState);
		// 设置本Activity的布局
		setContentView(R.layout.activity_market_features);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		// 初始化数据集合
		mFeatureList = new ArrayList<FeatureItem>();
		// 初始化Adapter
		mFeatureAdapter = new FeatureAdapter(this, mFeatureList);
		// 初始化Layout和ListView
		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mFeatureAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private void getFeatures(int page) {
		GetMarketFeaturesRequest listRequest = new GetMarketFeaturesRequest();
		listRequest.setPage(page);
		listRequest.setListener(mOnGetMarketFeaturesFinishedListener);
		listRequest.send(this);
	}
}
