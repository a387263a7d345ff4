/*
 * Shows the identification status of one ordered item. On start it posts a load that requests the
 * status by the item id from the launching intent. From the reply it fills a product header, a
 * list of timestamped records and an optional certificate button. The header and content stay
 * hidden until the first successful reply, and the same request is reused for pull-to-refresh. The
 * certificate URL from the last successful reply is kept so the button can open it in WebActivity.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.IdentifyStatus;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.Record;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.GetOrderIdentifyStatusRequest;
import com.gardafen.android.util.AppUtils;

import java.util.List;

public class OrderIdentifyStatusActivity extends BaseActivity {

	private LinearLayoutCompat mLayoutHeader;
	private LinearLayoutCompat mLayoutContent;
	private SwipeRefreshLayout mLayoutRefresh;
	private ImageView mImgCover;
	private TextView mTxtName;
	private TextView mTxtPrice;
	private TextView mTxtCount;
	private TextView mTxtProperty;
	private LinearLayout mLayoutRecords;
	private Button mBtnCert;

	private int mItemId;
	/**
	 * Certificate URL from the last successful reply. The certificate button reads it, and the
	 * button is only visible when this value is non-empty.
	 */
	private String mCertUrl;

	/**
	 * Posted to the refresh layout rather than run directly, so the spinner is switched on after
	 * the layout is attached. It then starts the first load.
	 */
	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getOrderIdentifyStatus();
		}
	};

	/**
	 * Runs when a status request finishes. On success it binds every view and reveals the header
	 * and content. On failure the error goes to AppUtils and any earlier content stays as it was.
	 * The spinner is stopped in both branches, so this ends both the initial load and each pull.
	 */
	private GetOrderIdentifyStatusRequest.OnGetOrderIdentifyStatusFinishedListener mOnGetOrderIdentifyStatusFinishedListener = new GetOrderIdentifyStatusRequest.OnGetOrderIdentifyStatusFinishedListener() {

		@Override
		public void onGetOrderIdentifyStatusFinished(Response response, IdentifyStatus identifyStatus) {
			if (response.isSuccess()) {
				OrderGoods item = identifyStatus.getItem();
				mCertUrl = item.getCertUrl();
				GardaFenApplication.getImageManager().setImage(mImgCover, item.getImageUrl());
				mTxtName.setText(item.getName());
				mTxtPrice.setText(item.getPrice());
				mTxtCount.setText(getString(R.string.order_items_unit, item.getQuantity()));
				mTxtProperty.setText(getString(R.string.item_property, item.getProperties()));
				// The property line is hidden when the item has no properties, so the formatted
				// label never shows with an empty value.
				mTxtProperty.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE : View.VISIBLE);
				updateRecordList(identifyStatus.getRecordList());
				// Visibility follows the same URL that was stored in mCertUrl above, so a visible
				// button always has a non-empty URL to open.
				mBtnCert.setVisibility(TextUtils.isEmpty(item.getCertUrl()) ? View.GONE : View.VISIBLE);
				mLayoutHeader.setVisibility(View.VISIBLE);
				mLayoutContent.setVisibility(View.VISIBLE);
			} else {
				AppUtils.handleErrorResponse(OrderIdentifyStatusActivity.this, response);
			}
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			getOrderIdentifyStatus();
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener mBtnCertOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(OrderIdentifyStatusActivity.this, WebActivity.class);
			intent.putExtra("title", getString(R.string.order_view_cert));
			intent.putExtra("url", mCertUrl);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_identify_status);

		// Falls back to 0 when the launcher passed no "id" extra; that 0 is then sent as the item
		// id.
		mItemId = getIntent().getIntExtra("id", 0);
		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		mBtnCert = (Button)findViewById(R.id.btn_cert);
		mBtnCert.setOnClickListener(mBtnCertOnClickListener);
		mImgCover = (ImageView)findViewById(R.id.img_cover);
		mTxtName = (TextView)findViewById(R.id.txt_name);
		mTxtPrice = (TextView)findViewById(R.id.txt_price);
		mTxtCount = (TextView)findViewById(R.id.txt_count);
		mTxtProperty = (TextView)findViewById(R.id.txt_property);
		mLayoutRecords = (LinearLayout)findViewById(R.id.layout_records);
		mLayoutHeader = (LinearLayoutCompat)findViewById(R.id.layout_header);
		mLayoutContent = (LinearLayoutCompat)findViewById(R.id.layout_content);
		mLayoutRefresh = (SwipeRefreshLayout)findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);

		// Hidden here until a successful reply makes them visible. This runs before the posted
		// load, which waits for the message queue.
		mLayoutHeader.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.GONE);
	}

	/**
	 * Each call builds a new request for the same item id. A refresh while another request is
	 * pending sends a second one, and both replies reach the same listener.
	 */
	private void getOrderIdentifyStatus() {
		GetOrderIdentifyStatusRequest request = new GetOrderIdentifyStatusRequest(mItemId);
		request.setListener(mOnGetOrderIdentifyStatusFinishedListener);
		request.send(this);
	}

	/**
	 * Clears the container first so each refresh replaces the records instead of appending. An
	 * empty list leaves the section empty.
	 */
	private void updateRecordList(List<Record> records) {
		mLayoutRecords.removeAllViews();
		for (int i = 0; i < records.size(); i++) {
			initRecordView(mLayoutRecords, records.get(i));
		}
	}

	/**
	 * Inflated with attachToRoot false so the container's layout params apply, then added
	 * explicitly. This gives one row per record, in list order.
	 */
	private void initRecordView(LinearLayout container, Record record) {
		View view = getLayoutInflater().inflate(R.layout.layout_order_record_item, container, false);
		TextView txtTime = (TextView)view.findViewById(R.id.txt_time);
		TextView txtBody = (TextView)view.findViewById(R.id.txt_body);
		txtTime.setText(record.getTime());
		txtBody.setText(record.getContext());
		container.addView(view);
	}
}
