/*
 * Shows one refund: it reads the refund id from the launching intent, fetches the refund detail
 * over the network and fills in the item's cover, name, price, quantity, properties and the list
 * of refund records. The header, content and bottom areas start hidden and appear only after a
 * successful fetch. Pulling to refresh repeats the same request. The cancel button asks for
 * confirmation and sends a cancel request for the same id; on success it broadcasts an
 * order-update intent and closes the screen.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.OrderRefund;
import com.gardafen.android.api.OrderRefundDetail;
import com.gardafen.android.api.Record;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.CancelRefundRequest;
import com.gardafen.android.request.GetUserRefundDetailRequest;
import com.gardafen.android.util.AppUtils;

import java.util.List;

public class OrderRefundDetailActivity extends BaseActivity {

    private ImageView mImgCover;
    private TextView mTxtName;
    private TextView mTxtPrice;
    private TextView mTxtCount;
    private TextView mTxtProperty;
    private LinearLayout mLayoutRecords;
    private LinearLayout mLayoutHeader;
    private LinearLayout mLayoutContent;
    private LinearLayout mLayoutBottom;
    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Refund id taken from the "id" intent extra, or 0 when that extra is absent; both the detail
     * request and the cancel request send it.
     */
    private int mRefundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_refund_detail);

        mRefundId = getIntent().getIntExtra("id", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(mBtnCancelOnClickListener);

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtCount = (TextView) findViewById(R.id.txt_count);
        mTxtProperty = (TextView) findViewById(R.id.txt_property);
        mLayoutRecords = (LinearLayout) findViewById(R.id.layout_records);
        mLayoutHeader = (LinearLayout) findViewById(R.id.layout_header);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting the first load runs the spinner and the request after the refresh layout has
        // been attached and laid out, so setRefreshing(true) is applied to a measured view.
        mLayoutRefresh.post(mInitDataRunnable);

        // These stay hidden until the first successful response, so empty placeholders are not
        // shown while loading or after a failed first load.
        mLayoutHeader.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
    }

    /**
     * The first load and every pull-to-refresh call this. The result arrives in
     * mOnGetUserRefundDetailFinishedListener, which also stops the spinner.
     */
    private void getUserRefundDetail() {

        GetUserRefundDetailRequest request = new GetUserRefundDetailRequest(mRefundId);
        request.setListener(mOnGetUserRefundDetailFinishedListener);
        request.send(OrderRefundDetailActivity.this);
    }

    private void updateRecordList(List<Record> recordList) {
        // Earlier rows are cleared first so a refresh replaces the records instead of appending to
        // them; an empty list leaves the container empty.
        mLayoutRecords.removeAllViews();
        for (int i = 0; i < recordList.size(); i++) {
            Record refundRecord = recordList.get(i);
            initRecordView(mLayoutRecords, refundRecord);
        }
    }

    private void initRecordView(LinearLayout parent, Record refundRecord) {

        // The row is inflated with attachToRoot false so it takes the parent's layout params, then
        // added explicitly at the end.
        View view = getLayoutInflater().inflate(R.layout.layout_order_record_item, parent, false);
        TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
        TextView txtBody = (TextView) view.findViewById(R.id.txt_body);
        txtTime.setText(refundRecord.getTime());
        txtBody.setText(refundRecord.getContext());
        parent.addView(view);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUserRefundDetail();
        }
    };

    private GetUserRefundDetailRequest.OnGetUserRefundDetailFinishedListener mOnGetUserRefundDetailFinishedListener = new GetUserRefundDetailRequest.OnGetUserRefundDetailFinishedListener() {
        @Override
        public void onGetUserRefundDetailFinished(Response response, OrderRefundDetail refundDetail) {

            if (response.isSuccess()) {

                OrderRefund refund = refundDetail.getOrderRefund();
                OrderGoods item = refund.getItem();
                String status = refund.getOrder().getStatusKey();

                // Only an order whose status key is exactly "pending" counts as paying.
                // TextUtils.equals returns false for a null key, so the bottom area then stays
                // hidden.
                boolean isPaying = TextUtils.equals("pending", status);

                GardaFenApplication.getImageManager().setImage(mImgCover, item.getImageUrl());
                mTxtName.setText(item.getName());
                mTxtPrice.setText(item.getPrice());
                mTxtCount.setText(getString(R.string.order_items_unit, item.getQuantity()));
                // The row text is set even when properties are empty; the next line then hides the
                // row when properties are null or empty.
                mTxtProperty.setText(getString(R.string.item_property, item.getProperties()));
                mTxtProperty.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE : View.VISIBLE);
                updateRecordList(refundDetail.getRecordList());

                mLayoutBottom.setVisibility(isPaying ? View.VISIBLE : View.GONE);
                mLayoutHeader.setVisibility(View.VISIBLE);
                mLayoutContent.setVisibility(View.VISIBLE);

            } else {
                AppUtils.handleErrorResponse(OrderRefundDetailActivity.this, response);
            }
            // This runs on both branches, so the spinner stops whether the request succeeded or
            // failed.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getUserRefundDetail();
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderRefundDetailActivity.this.finish();
        }
    };

    /**
     * A confirm dialog guards the cancel. The negative button has a null listener, so choosing it
     * only closes the dialog.
     */
    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(OrderRefundDetailActivity.this);
            builder.setMessage(R.string.ask_cancel_refund);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog stays up until mOnCancelRefundFinishedListener hides it
                    // on either outcome.
                    showProgressDialog();
                    CancelRefundRequest request = new CancelRefundRequest(mRefundId);
                    request.setListener(mOnCancelRefundFinishedListener);
                    request.send(OrderRefundDetailActivity.this);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    };

    private CancelRefundRequest.OnCancelRefundFinishedListener mOnCancelRefundFinishedListener = new CancelRefundRequest.OnCancelRefundFinishedListener() {

        @Override
        public void onCancelRefundFinished(Response response) {

            if (response.isSuccess()) {
                AppUtils.showToast(OrderRefundDetailActivity.this, response.getMessage());
                // refresh orders
                Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
                // Receivers registered for this action get the chance to reload their order lists
                // before this screen finishes.
                sendBroadcast(intent);
                finish();
            } else {
                AppUtils.handleErrorResponse(OrderRefundDetailActivity.this, response);
            }
            // This is called on both branches, after finish() in the success case, so the progress
            // dialog does not outlive the request.
            hideProgressDialog();
        }
    };
}
