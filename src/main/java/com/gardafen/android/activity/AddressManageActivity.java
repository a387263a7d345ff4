/*
 * Lists the user's saved addresses and keeps them current. Every load goes through
 * getUserAddresses: once on first layout, on pull-to-refresh, and whenever an UPDATE_ADDRESSES
 * broadcast arrives. Each load's listener refills the single list object given to the adapter.
 * Tapping a row opens that address's detail screen, and the publish button opens the editor for a
 * new address.
 */
package com.gardafen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.AddressAdapter;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserAddressesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends BaseActivity
{
	private AddressAdapter mAddressAdapter;
	/**
	 * This is the same list object passed to the adapter; the load listener clears and refills it
	 * in place and then notifies the adapter.
	 */
	private List<Address> mAddressList;
	private LoadMoreListView mListView;
	private SwipeRefreshLayout mLayoutRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_ADDRESSES");
		// The receiver is registered here and unregistered in onDestroy, so it keeps receiving
		// while detail or editor screens are on top.
		registerReceiver(mHandleMessageReceiver, filter);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnPublish = (TextView) findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(mBtnPublishOnClickListener);

		mAddressList = new ArrayList<Address>();
		mAddressAdapter = new AddressAdapter(this, mAddressList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mAddressAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posting runs the first load from the view's message queue rather than directly in
		// onCreate, and the spinner is shown before the request starts.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	private void getUserAddresses()
	{
		GetUserAddressesRequest getUserAddressesRequest = new GetUserAddressesRequest();
		getUserAddressesRequest.setListener(mOnGetUserAddressesFinishedListener);
		getUserAddressesRequest.send(this);
	}

	private Runnable mInitDataRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mLayoutRefresh.setRefreshing(true);
			getUserAddresses();
		}
	};

	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast reload does not turn the spinner on, but the listener still sets it off
			// when the load finishes.
			getUserAddresses();
		}
	};

	private GetUserAddressesRequest.OnGetUserAddressesFinishedListener mOnGetUserAddressesFinishedListener = new GetUserAddressesRequest.OnGetUserAddressesFinishedListener()
	{
		@Override
		public void onGetUserAddressesFinished(Response response, List<Address> addressList)
		{
			if (response.isSuccess())
			{
				// Clear-then-add keeps the adapter's list object while replacing its contents. An
				// empty response leaves the list empty.
				mAddressList.clear();
				mAddressList.addAll(addressList);
				mAddressAdapter.notifyDataSetInvalidated();
			}
			else
			{
				AppUtils.handleErrorResponse(AddressManageActivity.this, response);
			}
			// The refresh spinner stops whether the load succeeded or failed.
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			getUserAddresses();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(AddressManageActivity.this, AddressDetailActivity.class);
			// The row's Address is passed whole as the "address" extra that the detail screen
			// reads.
			intent.putExtra("address", mAddressList.get(position));
			startActivity(intent);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	private OnClickListener mBtnPublishOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AddressManageActivity.this, AddressPublishActivity.class);
			startActivity(intent);
		}
	};
}
