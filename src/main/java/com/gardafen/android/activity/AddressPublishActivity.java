/*
 * Lets the user create a new recipient address or edit an existing one. The address can be passed
 * in through the "address" extra. One Address object holds the edit state: the region is written
 * into it as soon as the region picker returns, while the text fields are copied in only when the
 * user submits. On submit the input is validated, then a publish request is sent when the id is 0,
 * or an update request otherwise. On success the screen sends the address-update broadcast, so any
 * list listening for it reloads, and then closes.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.RegionInfo;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.PublishUserAddressRequest;
import com.gardafen.android.request.UpdateUserAddressRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

public class AddressPublishActivity extends BaseActivity {
	/**
	 * The address being edited and the object sent in the request; an edited address arrives here
	 * through the intent extra.
	 */
	private Address mAddress;
	private EditText mEditName;
	private EditText mEditPhone;
	private EditText mEditPostcode;
	private TextView mTxtRegion;
	private EditText mEditAddress;

	/**
	 * Request code used to match the region picker's result in onActivityResult.
	 */
	public static final int REQUEST_REGION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_publish);

		Intent intent = getIntent();
		Address address = (Address) intent.getSerializableExtra("address");
		// Without an extra a fresh Address is used; the submit handler treats an id of 0 as a new
		// address and publishes it.
		if (address == null) {
			mAddress = new Address();
		} else {
			mAddress = address;
		}

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		LinearLayout btnRegion = (LinearLayout) findViewById(R.id.btn_region);
		btnRegion.setOnClickListener(mBtnRegionOnClickListener);

		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditPostcode = (EditText) findViewById(R.id.edit_postcode);
		mTxtRegion = (TextView) findViewById(R.id.txt_region);
		mEditAddress = (EditText) findViewById(R.id.edit_address);

		mEditName.setText(mAddress.getRecipient());
		mEditPhone.setText(mAddress.getPhone());
		mEditPostcode.setText(mAddress.getPostcode());
		mTxtRegion.setText(DataUtils.getUserRegionText(mAddress.getRegionInfo()));
		mEditAddress.setText(mAddress.getAddress());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed pick replaces the region, so backing out of the picker keeps the
		// previous choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REGION:
				// The region goes into mAddress straight away, because the submit handler reads it
				// from there rather than from a field.
				mAddress.setRegionInfo((RegionInfo) data.getSerializableExtra("region"));
				mTxtRegion.setText(DataUtils.getUserRegionText(mAddress.getRegionInfo()));
				break;
			default:
				break;
			}
		}
	}

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnRegionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddressPublishActivity.this, RegionsActivity.class);
			// The current region is handed to the picker so it receives the existing selection.
			intent.putExtra("region", mAddress.getRegionInfo());
			startActivityForResult(intent, REQUEST_REGION);
		}
	};

	private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in the order name, phone, region, address, and the postcode is optional.
			// The first failure shows its hint in a dialog and returns before anything is written
			// to mAddress.
			String name = mEditName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				AppUtils.showAlertDialog(AddressPublishActivity.this, R.string.recipient_hint);
				return;
			}

			String phone = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				AppUtils.showAlertDialog(AddressPublishActivity.this, R.string.phone_hint);
				return;
			}

			RegionInfo regionInfo = mAddress.getRegionInfo();
			if (regionInfo == null) {
				AppUtils.showAlertDialog(AddressPublishActivity.this, R.string.region_hint);
				return;
			}

			String postcode = mEditPostcode.getText().toString().trim();

			String address = mEditAddress.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				AppUtils.showAlertDialog(AddressPublishActivity.this, R.string.address_hint);
				return;
			}

			// Values are copied into mAddress only after every required check passes.
			mAddress.setRecipient(name);
			mAddress.setPhone(phone);
			mAddress.setPostcode(postcode);
			mAddress.setAddress(address);

			// The dialog is hidden by whichever finished listener the request calls back.
			showProgressDialog();

			// The id picks the endpoint: 0 creates a new address, and any other id updates that
			// address.
			if (mAddress.getId() == 0) {
				PublishUserAddressRequest request = new PublishUserAddressRequest();
				request.setAddress(mAddress);
				request.setListener(mOnPublishUserAddressFinishedListener);
				request.send(AddressPublishActivity.this);
			} else {
				UpdateUserAddressRequest request = new UpdateUserAddressRequest(mAddress.getId());
				request.setAddress(mAddress);
				request.setListener(mOnUpdateUserAddressFinishedListener);
				request.send(AddressPublishActivity.this);
			}
		}
	};

	private PublishUserAddressRequest.OnPublishUserAddressFinishedListener mOnPublishUserAddressFinishedListener = new PublishUserAddressRequest.OnPublishUserAddressFinishedListener() {
		@Override
		public void onPublishUserAddressFinished(Response response) {
			// On success the screen toasts the server message, sends the broadcast and closes. On
			// failure it stays open with the input intact so the user can retry.
			if (response.isSuccess()) {
				AppUtils.showToast(AddressPublishActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_ADDRESSES");
				sendBroadcast(intent);
				finish();
			} else {
				AppUtils.handleErrorResponse(AddressPublishActivity.this, response);
			}

			// Runs on both branches, so the progress dialog never stays up after a reply.
			hideProgressDialog();
		}
	};

	private UpdateUserAddressRequest.OnUpdateUserAddressFinishedListener mOnUpdateUserAddressFinishedListener = new UpdateUserAddressRequest.OnUpdateUserAddressFinishedListener() {
		@Override
		public void onUpdateUserAddressFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(AddressPublishActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_ADDRESSES");
				sendBroadcast(intent);
				finish();
			} else {
				AppUtils.handleErrorResponse(AddressPublishActivity.this, response);
			}

			hideProgressDialog();
		}
	};
}
