/*
 * Lists the user's refunds page by page. The first page is requested after layout through a posted
 * runnable, again on pull-to-refresh, and whenever an UPDATE_ORDER broadcast arrives. The list
 * view's load-more callback asks for the page after mCurrentPage. All replies go to one listener
 * that replaces the shared mOrderList on page 1 and appends on later pages. Tapping a row opens
 * the refund detail by its refund id.
 */
package com.gardafen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.RefundAdapter;
import com.gardafen.android.api.OrderRefund;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserRefundsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.Utils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderRefundActivity extends BaseActivity {

	private LoadMoreListView mListView;
	private SwipeRefreshLayout mLayoutRefresh;
	private RefundAdapter mRefundAdapter;
	/**
	 * Shared with mRefundAdapter, which was built with this same instance, so it is changed in
	 * place and never reassigned.
	 */
	private List<OrderRefund> mOrderList;
	/**
	 * Last page number returned by the server. It is 0 until the first successful reply, so a
	 * load-more before then asks for page 1.
	 */
	private int mCurrentPage = 0;

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getUserRefunds(1);
		}
	};

	/**
	 * Reloads from page 1 when an order changes elsewhere; OrderRefundApplyActivity and
	 * OrderPayActivity both send this action.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getUserRefunds(1);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private GetUserRefundsRequest.OnGetUserRefundsFinishedListener mOnGetUserRefundsFinishedListener = new GetUserRefundsRequest.OnGetUserRefundsFinishedListener() {

		@Override
		public void onGetUserRefundsFinished(Response response, Page page, List<OrderRefund> orders) {
			if (response.isSuccess()) {
				// The page number comes from the reply, not the request, so the server decides
				// replace or append. For example, a load-more that returns page 3 appends, and any
				// reply for page 1 clears and refills.
				mCurrentPage = page.getCurrentPage();
				if (mCurrentPage == 1) {
					mOrderList.clear();
					mOrderList.addAll(orders);
					mRefundAdapter.notifyDataSetInvalidated();
				} else {
					mOrderList.addAll(orders);
					mRefundAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(OrderRefundActivity.this, response);
			}
			// On failure page may be null, so has-more becomes false and load-more stops until a
			// refresh. The loading and refreshing indicators are cleared in every case.
			mListView.setHasMore(page != null && page.hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			getUserRefunds(1);
		}
	};

	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getUserRefunds(mCurrentPage + 1);
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(OrderRefundActivity.this, OrderRefundDetailActivity.class);
			// The refund id string is converted by Utils.stringToInt before being passed as the
			// "id" extra.
			intent.putExtra("id", Utils.stringToInt(mOrderList.get(position).getItem().getRefundId()));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardafen.android.UPDATE_ORDER");
		// Registered before the views are set up and unregistered in onDestroy, so broadcasts are
		// handled for the activity's whole lifetime.
		registerReceiver(mHandleMessageReceiver, intentFilter);

		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		mOrderList = new ArrayList<>();
		mRefundAdapter = new RefundAdapter(this, mOrderList);
		mListView = (LoadMoreListView)findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mRefundAdapter);
		mLayoutRefresh = (SwipeRefreshLayout)findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Page numbers start at 1; every caller passes 1 or mCurrentPage + 1.
	 */
	private void getUserRefunds(int page) {
		GetUserRefundsRequest request = new GetUserRefundsRequest();
		request.setPage(page);
		request.setListener(mOnGetUserRefundsFinishedListener);
		request.send(this);
	}
}
