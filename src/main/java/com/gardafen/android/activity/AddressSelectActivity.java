/*
 * Lists the user's addresses, marks the one whose id arrived in the "id" extra, and returns the
 * tapped address to the caller as a RESULT_OK result. The list is fetched with
 * GetUserAddressesRequest in three cases: on the first load, on pull-to-refresh, and whenever the
 * address-update broadcast arrives, for example after an address is saved from the management
 * screen. All three paths end in the same listener, which replaces the list contents and stops the
 * refresh spinner. The receiver is registered in onCreate and removed in onDestroy.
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
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.AddressSelectAdapter;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserAddressesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends BaseActivity {
	private List<Address> mAddressList;
	private LoadMoreListView mListView;
	private AddressSelectAdapter mAddressAdapter;
	private SwipeRefreshLayout mLayoutRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_select);

		Intent intent = getIntent();
		// 0 when no id was passed.
		int addressId = intent.getIntExtra("id", 0);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_ADDRESSES");
		// This registration must be paired with the unregisterReceiver call in onDestroy, or the
		// receiver outlives the activity.
		registerReceiver(mHandleMessageReceiver, filter);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnManage = (TextView) findViewById(R.id.btn_manage);
		btnManage.setOnClickListener(mBtnManageOnClickListener);

		mAddressList = new ArrayList<Address>();
		mAddressAdapter = new AddressSelectAdapter(this, mAddressList);
		// The adapter keeps the selected id so that it can mark the matching row.
		mAddressAdapter.setAddressId(addressId);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mAddressAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posting delays the first load until onCreate has returned and the layout is attached, so
		// the spinner set in the runnable can show.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);

		super.onDestroy();
	}

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnManageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddressSelectActivity.this, AddressManageActivity.class);
			startActivity(intent);
		}
	};

	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getUserAddresses();
		}
	};

	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A saved or changed address elsewhere triggers a full reload of the list.
			getUserAddresses();
		}
	};

	private GetUserAddressesRequest.OnGetUserAddressesFinishedListener mOnGetUserAddressesFinishedListener = new GetUserAddressesRequest.OnGetUserAddressesFinishedListener() {
		@Override
		public void onGetUserAddressesFinished(Response response, List<Address> addressList) {
			if (response.isSuccess()) {
				// The list is cleared and refilled in place because the adapter holds this same
				// list instance; assigning a new list would leave the adapter showing the old one.
				mAddressList.clear();
				mAddressList.addAll(addressList);
				mAddressAdapter.notifyDataSetInvalidated();
			} else {
				AppUtils.handleErrorResponse(AddressSelectActivity.this, response);
			}

			// The spinner is stopped on both success and failure.
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getUserAddresses();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Address address = mAddressList.get(position);
			// The mark is moved to the tapped row before the result is returned and the screen
			// closes.
			mAddressAdapter.setAddressId(address.getId());
			mAddressAdapter.notifyDataSetChanged();

			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private void getUserAddresses() {
		GetUserAddressesRequest request = new GetUserAddressesRequest();
		request.setListener(mOnGetUserAddressesFinishedListener);
		request.send(this);
	}
}
