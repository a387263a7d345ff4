/*
 * Shows the shipment tracking for the order whose id arrives in the "id" extra. A posted runnable
 * and swipe-to-refresh both call getOrderDeliveryStatus. Its listener fills the carrier name,
 * tracking number and status, rebuilds the record rows, and reveals the header and content, which
 * stay hidden until a load succeeds. Record rows are inflated one per entry straight into a
 * LinearLayout, with no adapter.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.DeliveryStatus;
import com.gardafen.android.api.Record;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetOrderDeliveryStatusRequest;
import com.gardafen.android.util.AppUtils;

import java.util.List;

/**
 * 配送資訊
 */
public class OrderDeliveryStatusActivity extends BaseActivity {

    private String mOrderId;

    private TextView mTxtName;

    private TextView mTxtNumber;

    private TextView mTxtStatus;

    private LinearLayout mLayoutRecords;

    private LinearLayoutCompat mLayoutHeader;

    private LinearLayoutCompat mLayoutContent;

    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Posted from onCreate so the spinner is turned on for the first load, which is not started by
     * a swipe.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getOrderDeliveryStatus();
        }

    };

    private GetOrderDeliveryStatusRequest.OnGetOrderDeliveryStatusFinishedListener
            mOnGetOrderDeliveryStatusFinishedListener =
            new GetOrderDeliveryStatusRequest.OnGetOrderDeliveryStatusFinishedListener() {

        // Only a successful response reveals the header and content, so after a failed first load
        // the screen keeps showing just the error handling. The spinner is stopped in both
        // branches.
        @Override
        public void onGetOrderDeliveryStatusFinished(
                Response response, DeliveryStatus deliveryStatus
        ) {
            if (response.isSuccess()) {
                mTxtName.setText(deliveryStatus.getExpressName());
                mTxtNumber.setText(
                        getString(R.string.order_express_number, deliveryStatus.getExpressNo())
                );
                mTxtStatus.setText(
                        getString(R.string.order_delivery_status, deliveryStatus.getDeliveryStatus())
                );
                updateRecordList(deliveryStatus.getRecordList());
                mLayoutHeader.setVisibility(View.VISIBLE);
                mLayoutContent.setVisibility(View.VISIBLE);
            } else {
                AppUtils.handleErrorResponse(OrderDeliveryStatusActivity.this, response);
            }
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getOrderDeliveryStatus();
        }

    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_delivery_status);

        mOrderId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mTxtName = (TextView)findViewById(R.id.txt_name);
        mTxtNumber = (TextView)findViewById(R.id.txt_number);
        mTxtStatus = (TextView)findViewById(R.id.txt_status);
        mLayoutRecords = (LinearLayout)findViewById(R.id.layout_records);
        mLayoutHeader = (LinearLayoutCompat)findViewById(R.id.layout_header);
        mLayoutContent = (LinearLayoutCompat)findViewById(R.id.layout_content);

        mLayoutRefresh = (SwipeRefreshLayout)findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        // Hidden here, after the runnable is posted, which is fine because the posted runnable
        // runs only after onCreate returns.
        mLayoutHeader.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.GONE);
    }

    /**
     * Passes the order id string taken from the intent; a missing extra gives null.
     */
    private void getOrderDeliveryStatus() {
        GetOrderDeliveryStatusRequest request = new GetOrderDeliveryStatusRequest(mOrderId);
        request.setListener(mOnGetOrderDeliveryStatusFinishedListener);
        request.send(this);
    }

    /**
     * Clears the old rows first so that a refresh does not append a second copy of the records.
     */
    private void updateRecordList(List<Record> recordList) {
        mLayoutRecords.removeAllViews();
        for (int i = 0 ; i < recordList.size() ; i++) {
            initRecordView(mLayoutRecords, recordList, i);
        }
    }

    /**
     * The row is inflated with the container as parent but not attached, so it takes the
     * container's layout params and is then added explicitly. The first record is marked selected.
     * The last one hides its connecting line with INVISIBLE, which keeps its space. With three
     * records, row 0 is selected and rows 0 and 1 show the line; a single record is both selected
     * and lineless.
     */
    private void initRecordView(LinearLayout layout, List<Record> recordList, int position) {
        View v = getLayoutInflater()
                .inflate(R.layout.layout_order_express_record_item, layout, false);

        ImageView imgSelect = (ImageView)v.findViewById(R.id.img_select);
        ImageView imgLine = (ImageView)v.findViewById(R.id.img_line);
        TextView txtTime = (TextView)v.findViewById(R.id.txt_time);
        TextView txtBody = (TextView)v.findViewById(R.id.txt_body);

        Record record = recordList.get(position);
        imgSelect.setSelected(position == 0);
        imgLine.setVisibility(position == recordList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        txtTime.setText(record.getTime());
        txtBody.setText(record.getContext());
        layout.addView(v);
    }

}
