/*
 * Collects a refund reason for one ordered item and submits it. The item arrives as a serializable
 * "item" extra and is shown in a read-only header. Submit checks that the trimmed reason is not
 * empty, then sends a publish-refund request keyed by the item's order-item id. On success it
 * shows the server message, broadcasts UPDATE_ORDER so refund and order lists reload, and closes.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.PublishRefundRequest;
import com.gardafen.android.util.AppUtils;

public class OrderRefundApplyActivity extends BaseActivity {

	private OrderGoods mOrderGoods;
	private ImageView mImgCover;
	private TextView mTxtName;
	private TextView mTxtPrice;
	private TextView mTxtCount;
	private TextView mTxtProperty;
	private EditText mEditDesc;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener mBtnSubmitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Trimmed so that whitespace-only input counts as empty. Empty input is rejected with
			// the hint shown as an alert, and no request is sent.
			String body = mEditDesc.getText().toString().trim();
			if (TextUtils.isEmpty(body)) {
				AppUtils.showAlertDialog(OrderRefundApplyActivity.this, R.string.refund_reason_hint);
			} else {
				// The progress dialog stays up until the listener hides it, whichever branch runs.
				showProgressDialog();
				PublishRefundRequest request = new PublishRefundRequest();
				request.setItemId(mOrderGoods.getOrderItemId());
				request.setBody(body);
				request.setListener(mOnPublishRefundFinishedListener);
				request.send(OrderRefundApplyActivity.this);
			}
		}
	};

	private PublishRefundRequest.OnPublishRefundFinishedListener mOnPublishRefundFinishedListener = new PublishRefundRequest.OnPublishRefundFinishedListener() {

		@Override
		public void onPublishRefundFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(OrderRefundApplyActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
				sendBroadcast(intent);
				// hideProgressDialog still runs after finish, so the dialog is closed while the
				// activity finishes.
				finish();
			} else {
				// On failure the activity stays open and keeps the typed reason, so the user can
				// submit again.
				AppUtils.handleErrorResponse(OrderRefundApplyActivity.this, response);
			}
			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund_apply);

		// Read before any view is bound. The bindings below and the submit request all use this
		// object, and it is not null-checked here, so the launcher must supply the extra.
		mOrderGoods = (OrderGoods)getIntent().getSerializableExtra("item");
		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		TextView btnSubmit = (TextView)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(mBtnSubmitOnClickListener);
		mImgCover = (ImageView)findViewById(R.id.img_cover);
		mTxtName = (TextView)findViewById(R.id.txt_name);
		mTxtPrice = (TextView)findViewById(R.id.txt_price);
		mTxtCount = (TextView)findViewById(R.id.txt_count);
		mTxtProperty = (TextView)findViewById(R.id.txt_property);
		mEditDesc = (EditText)findViewById(R.id.edit_desc);

		GardaFenApplication.getImageManager().setImage(mImgCover, mOrderGoods.getImageUrl());
		mTxtName.setText(mOrderGoods.getName());
		mTxtPrice.setText(mOrderGoods.getPrice());
		mTxtCount.setText(getString(R.string.order_items_unit, mOrderGoods.getQuantity()));
		mTxtProperty.setText(getString(R.string.item_property, mOrderGoods.getProperties()));
		// Hidden when the item has no properties, matching the status screen's header.
		mTxtProperty.setVisibility(TextUtils.isEmpty(mOrderGoods.getProperties()) ? View.GONE : View.VISIBLE);
	}
}
