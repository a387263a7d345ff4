/*
 * Shows one saved address taken from the "address" intent extra and offers editing, deletion and
 * making it the default. Editing hands the same Address to the publish screen and closes this one.
 * Deletion, after a confirm dialog, and set-default each send a request by the address id. On
 * success their listener toasts the server message, broadcasts UPDATE_ADDRESSES and finishes;
 * AddressManageActivity reloads its list on that broadcast.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.DeleteUserAddressRequest;
import com.gardafen.android.request.SetDefaultUserAddressRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

public class AddressDetailActivity extends BaseActivity
{
	/**
	 * Read once in onCreate from the intent and dereferenced there and by every action, so the
	 * extra must be present.
	 */
	private Address mAddress;
	private OnClickListener mBtnBackOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	private OnClickListener mBtnModifyOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AddressDetailActivity.this, AddressPublishActivity.class);
			intent.putExtra("address", mAddress);
			startActivity(intent);
			// The screen finishes right after starting the editor, so Back from the editor does
			// not return here.
			finish();
		}
	};

	private OnClickListener mBtnDeleteOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(AddressDetailActivity.this);
			builder.setMessage(R.string.ask_delete_address);
			// The delete request is sent only from the positive button; the negative button has a
			// null listener and just closes the dialog.
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The dialog shown here is hidden by the delete listener in either branch.
					showProgressDialog();
					DeleteUserAddressRequest deleteUserAddressRequest = new DeleteUserAddressRequest(mAddress.getId());
					deleteUserAddressRequest.setListener(mOnDeleteUserAddressFinishedListener);
					deleteUserAddressRequest.send(AddressDetailActivity.this);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	};

	private DeleteUserAddressRequest.OnDeleteUserAddressFinishedListener mOnDeleteUserAddressFinishedListener = new DeleteUserAddressRequest.OnDeleteUserAddressFinishedListener()
	{
		@Override
		public void onDeleteUserAddressFinished(Response response)
		{
			if (response.isSuccess())
			{
				AppUtils.showToast(AddressDetailActivity.this, response.getMessage());
				// This broadcast makes the list screen reload; it also covers the case where the
				// deleted address was the default.
				Intent broadcastIntent = new Intent("com.gardafen.android.UPDATE_ADDRESSES");
				sendBroadcast(broadcastIntent);
				finish();
			}
			else
			{
				AppUtils.handleErrorResponse(AddressDetailActivity.this, response);
			}
			// The dialog is hidden in both branches; on failure the screen stays open so the
			// action can be tried again.
			hideProgressDialog();
		}
	};

	private OnClickListener mBtnDefaultOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Unlike deletion, set-default is sent at once with no confirmation dialog.
			showProgressDialog();
			SetDefaultUserAddressRequest setDefaultUserAddressRequest = new SetDefaultUserAddressRequest(mAddress.getId());
			setDefaultUserAddressRequest.setListener(mOnSetDefaultUserAddressFinishedListener);
			setDefaultUserAddressRequest.send(AddressDetailActivity.this);
		}
	};

	private SetDefaultUserAddressRequest.OnSetDefaultUserAddressFinishedListener mOnSetDefaultUserAddressFinishedListener = new SetDefaultUserAddressRequest.OnSetDefaultUserAddressFinishedListener()
	{
		@Override
		public void onSetDefaultUserAddressFinished(Response response)
		{
			if (response.isSuccess())
			{
				AppUtils.showToast(AddressDetailActivity.this, response.getMessage());
				Intent broadcastIntent = new Intent("com.gardafen.android.UPDATE_ADDRESSES");
				sendBroadcast(broadcastIntent);
				finish();
			}
			else
			{
				AppUtils.handleErrorResponse(AddressDetailActivity.this, response);
			}
			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_detail);
		// The cast assumes the sender put an Address, which AddressManageActivity does when a row
		// is tapped.
		mAddress = (Address) getIntent().getSerializableExtra("address");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnModify = (TextView) findViewById(R.id.btn_modify);
		btnModify.setOnClickListener(mBtnModifyOnClickListener);

		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(mBtnDeleteOnClickListener);

		Button btnDefault = (Button) findViewById(R.id.btn_default);
		btnDefault.setOnClickListener(mBtnDefaultOnClickListener);

		TextView txtName = (TextView) findViewById(R.id.txt_name);
		TextView txtPhone = (TextView) findViewById(R.id.txt_phone);
		TextView txtPostcode = (TextView) findViewById(R.id.txt_postcode);
		TextView txtRegion = (TextView) findViewById(R.id.txt_region);
		TextView txtAddress = (TextView) findViewById(R.id.txt_address);

		txtName.setText(mAddress.getRecipient());
		txtPhone.setText(mAddress.getPhone());
		txtPostcode.setText(mAddress.getPostcode());
		// The region object is turned into display text by DataUtils rather than shown as is.
		txtRegion.setText(DataUtils.getUserRegionText(mAddress.getRegionInfo()));
		txtAddress.setText(mAddress.getAddress());
	}
}
