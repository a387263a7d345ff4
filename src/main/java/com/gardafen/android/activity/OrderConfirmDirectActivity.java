/*
 * Drives the confirmation screen for buying one SKU directly. A request is posted from onCreate,
 * and its listener fills mGroupList, the list the adapter was built with. Address,
 * identify-service and insure-service choices go through child activities, and onActivityResult
 * applies their results to that same list or to mAddress. A new address triggers a delivery-fee
 * request. Confirming sends a create-order request and opens the payment dialog inherited from
 * OrderPayActivity. Finishing or cancelling payment opens the orders list and closes this screen.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.OrderConfirmAdapter;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.OrderCreate;
import com.gardafen.android.api.OrderDelivery;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Sku;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.request.CreateOrderDirectRequest;
import com.gardafen.android.request.GetDeliveryFeeDirectRequest;
import com.gardafen.android.request.PrepayDirectRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmDirectActivity extends OrderPayActivity {

    public static final int REQUEST_SELECT_ADDRESS = 1;

    public static final int REQUEST_IDENTIFY_SERVICE = 2;

    public static final int REQUEST_INSURE_SERVICE = 3;

    private int mItemId;

    private int mSkuId;

    private int mAmount;

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;

    private TextView mTxtTotalAmount;

    private LinearLayout mLayoutBottom;

    private OrderConfirmAdapter mOrderAdapter;

    private List<SkuGroup> mGroupList;

    private Address mAddress;

    /**
     * Posted from onCreate so it runs on the UI thread after setup has finished; it shows the
     * spinner itself because the first load does not come from a swipe.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            prepayDirect();
        }

    };

    private GetDeliveryFeeDirectRequest.OnGetDeliveryFeeDirectFinishedListener
            mOnGetDeliveryFeeDirectFinishedListener =
            new GetDeliveryFeeDirectRequest.OnGetDeliveryFeeDirectFinishedListener() {

        // Answers getDeliveryFee. On success it stores each group's fee, redraws the rows and
        // recomputes the total. It hides the progress dialog in both branches because
        // getDeliveryFee showed it.
        @Override
        public void onGetDeliveryFeeDirectFinished(
                Response response, List<OrderDelivery> deliveryList
        ) {
            if (response.isSuccess()) {
                updateDeliveryAmount(deliveryList);
                mOrderAdapter.notifyDataSetChanged();
                updateBottomView();
            } else {
                AppUtils.handleErrorResponse(OrderConfirmDirectActivity.this, response);
            }
            hideProgressDialog();
        }

    };

    private PrepayDirectRequest.OnPrepayDirectFinishedListener mOnPrepayDirectFinishedListener =
            new PrepayDirectRequest.OnPrepayDirectFinishedListener() {

        // Replaces the contents of mGroupList in place instead of assigning a new list, because
        // the adapter holds this same list object. The position metadata is rebuilt after the
        // contents change and before the redraw. The spinner is stopped on success and on failure.
        @Override
        public void onPrepayDirectFinished(
                Response response, Address address, List<SkuGroup> groupList
        ) {
            if (response.isSuccess()) {
                mAddress = address;
                mGroupList.clear();
                mGroupList.addAll(groupList);
                mOrderAdapter.setAddress(address);
                mOrderAdapter.refreshPositionMetadataList();
                mOrderAdapter.notifyDataSetChanged();
                updateBottomView();
            } else {
                AppUtils.handleErrorResponse(OrderConfirmDirectActivity.this, response);
            }
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            prepayDirect();
        }

    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {

        // Without an address, only an alert is shown. Otherwise the service flags come from the
        // first SKU of the first group, while the SKU id and amount sent are the ones from the
        // launching intent. This button sits in mLayoutBottom, which updateBottomView shows only
        // when mGroupList is non-empty.
        @Override
        public void onClick(View v) {
            if (mAddress == null) {
                AppUtils.showAlertDialog(
                        OrderConfirmDirectActivity.this, R.string.address_select_hint
                );
            } else {
                SkuGroup group = mGroupList.get(0);
                List<Sku> skus = group.getSkus();
                Sku sku = skus.get(0);
                showProgressDialog();
                CreateOrderDirectRequest request = new CreateOrderDirectRequest();
                request.setSkuId(mSkuId);
                request.setAmount(mAmount);
                request.setAddressId(mAddress.getId());
                request.setIdentifyService(sku.isIdentifyService());
                request.setInsureService(sku.isInsureService());
                request.setListener(mOnCreateOrderDirectFinishedListener);
                request.send(OrderConfirmDirectActivity.this);
            }
        }

    };

    private CreateOrderDirectRequest.OnCreateOrderDirectFinishedListener
            mOnCreateOrderDirectFinishedListener =
            new CreateOrderDirectRequest.OnCreateOrderDirectFinishedListener() {

        // On success the payment dialog is opened with the order number and total returned by the
        // server, not with the total computed locally in updateBottomView. The progress dialog
        // shown on confirm is hidden in both branches.
        @Override
        public void onCreateOrderDirectFinished(Response response, OrderCreate order) {
            if (response.isSuccess()) {
                AppUtils.showToast(OrderConfirmDirectActivity.this, response.getMessage());
                openSelectPayDialog(order.getOrderNo(), order.getTotalAmount());
            } else {
                AppUtils.handleErrorResponse(OrderConfirmDirectActivity.this, response);
            }
            hideProgressDialog();
        }

    };

    private OrderConfirmAdapter.OnSelectAddressListener mOnSelectAddressListener =
            new OrderConfirmAdapter.OnSelectAddressListener() {

        @Override
        public void onSelectAddress() {
            // Sends the current address id so the picker can mark it, or 0 when no address is set
            // yet.
            Intent intent = new Intent(OrderConfirmDirectActivity.this, AddressSelectActivity.class);
            intent.putExtra("id", mAddress == null ? 0 : mAddress.getId());
            startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
        }

    };

    private OrderConfirmAdapter.OnSelectIdentifyServiceListener mOnSelectIdentifyServiceListener =
            new OrderConfirmAdapter.OnSelectIdentifyServiceListener() {

        // The group and child positions are sent out and read back in onActivityResult, so the
        // returned flag is applied to the same SKU.
        @Override
        public void onSelectIdentifyService(int groupPosition, int childrenPosition) {
            SkuGroup group = mGroupList.get(groupPosition);
            Sku sku = group.getSkus().get(childrenPosition);
            Intent intent = new Intent(OrderConfirmDirectActivity.this, IdentifyServiceActivity.class);
            intent.putExtra("group_position", groupPosition);
            intent.putExtra("children_position", childrenPosition);
            intent.putExtra("identify_service", sku.isIdentifyService());
            startActivityForResult(intent, REQUEST_IDENTIFY_SERVICE);
        }

    };

    private OrderConfirmAdapter.OnSelectInsureServiceListener mOnSelectInsureServiceListener =
            new OrderConfirmAdapter.OnSelectInsureServiceListener() {

        @Override
        public void onSelectInsureService(int groupPosition, int childrenPosition) {
            SkuGroup group = mGroupList.get(groupPosition);
            Sku sku = group.getSkus().get(childrenPosition);
            Intent intent = new Intent(OrderConfirmDirectActivity.this, InsureServiceActivity.class);
            intent.putExtra("group_position", groupPosition);
            intent.putExtra("children_position", childrenPosition);
            // Uses the same fee formula as updateBottomView, price times amount passed to
            // DataUtils.getItemInsureFee, so the fee shown by the picker matches the fee added to
            // the total.
            intent.putExtra("insure_fee", DataUtils.getItemInsureFee(sku.getPrice() * sku.getAmount()));
            intent.putExtra("insure_service", sku.isInsureService());
            startActivityForResult(intent, REQUEST_INSURE_SERVICE);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        Intent intent = getIntent();
        // Each extra defaults to 0 when absent, and these values are sent unchanged in the prepay,
        // delivery-fee and create-order requests.
        mItemId = intent.getIntExtra("item_id", 0);
        mSkuId = intent.getIntExtra("sku_id", 0);
        mAmount = intent.getIntExtra("amount", 0);

        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mTxtTotalAmount = (TextView)findViewById(R.id.txt_total_amount);
        mLayoutBottom = (LinearLayout)findViewById(R.id.layout_bottom);
        // Hidden until data has loaded; updateBottomView makes it visible once mGroupList has at
        // least one group.
        mLayoutBottom.setVisibility(View.GONE);

        Button btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

        mGroupList = new ArrayList<>();
        mOrderAdapter = new OrderConfirmAdapter(this, mGroupList);
        mOrderAdapter.setOnSelectAddressListener(mOnSelectAddressListener);
        mOrderAdapter.setOnSelectIdentifyServiceListener(mOnSelectIdentifyServiceListener);
        mOrderAdapter.setOnSelectInsureServiceListener(mOnSelectInsureServiceListener);
        mListView = (LoadMoreListView)findViewById(R.id.list_view);
        mListView.setAdapter(mOrderAdapter);

        mLayoutRefresh = (SwipeRefreshLayout)findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled picker leaves the state unchanged. The
        // address branch then refetches delivery fees, since they depend on the address. The two
        // service branches only change a local flag and recompute the total, with no server call.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_ADDRESS) {
            mAddress = (Address)data.getSerializableExtra("address");
            mOrderAdapter.setAddress(mAddress);
            mOrderAdapter.notifyDataSetChanged();
            getDeliveryFee();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_IDENTIFY_SERVICE) {
            // Positions default to 0 if the result lacks them, which selects the first group and
            // its first SKU.
            int groupPosition = data.getIntExtra("group_position", 0);
            int childrenPosition = data.getIntExtra("children_position", 0);
            boolean identifyService = data.getBooleanExtra("identify_service", false);
            SkuGroup group = mGroupList.get(groupPosition);
            Sku sku = group.getSkus().get(childrenPosition);
            sku.setIdentifyService(identifyService);
            mOrderAdapter.notifyDataSetChanged();
            updateBottomView();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_INSURE_SERVICE) {
            int groupPosition = data.getIntExtra("group_position", 0);
            int childrenPosition = data.getIntExtra("children_position", 0);
            boolean insureService = data.getBooleanExtra("insure_service", false);
            SkuGroup group = mGroupList.get(groupPosition);
            Sku sku = group.getSkus().get(childrenPosition);
            sku.setInsureService(insureService);
            mOrderAdapter.notifyDataSetChanged();
            updateBottomView();
        }
    }

    @Override
    protected void onPayOrderFinish() {
        super.onPayOrderFinish();
        startOrdersActivity();
    }

    @Override
    protected void onPayOrderCancel() {
        startOrdersActivity();
    }

    /**
     * Index 0 is passed to the orders screen. This screen then finishes so that Back does not
     * return to an order that has already been placed.
     */
    private void startOrdersActivity() {
        Intent intent = new Intent(this, OrdersActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Reads mAddress without a null check; its only caller is the address branch of
     * onActivityResult, which sets mAddress just before.
     */
    private void getDeliveryFee() {
        showProgressDialog();
        GetDeliveryFeeDirectRequest request = new GetDeliveryFeeDirectRequest();
        request.setAddressId(mAddress.getId());
        request.setSkuId(mSkuId);
        request.setListener(mOnGetDeliveryFeeDirectFinishedListener);
        request.send(this);
    }

    /**
     * A group of type "care" is looked up with an empty shop id, and getShop() is not read for it.
     * Every other group is matched by its shop's id as a string. A group with no matching entry
     * gets 0.
     */
    private void updateDeliveryAmount(List<OrderDelivery> deliveryList) {
        for (int i = 0 ; i < mGroupList.size() ; i++) {
            SkuGroup group = mGroupList.get(i);
            boolean isCare = TextUtils.equals("care", group.getType());
            double amount = getDeliveryAmount(deliveryList, isCare ? "" : String.valueOf(group.getShop().getId()));
            group.setDeliveryAmount(amount);
        }
    }

    /**
     * Returns the fee of the first entry whose shop id equals the given id. An empty list or no
     * match gives 0. For example, entries for shops "5" and "8" looked up with "8" return the
     * second entry's fee.
     */
    private double getDeliveryAmount(List<OrderDelivery> deliveryList, String shopId) {
        for (int i = 0 ; i < deliveryList.size() ; i++) {
            if (TextUtils.equals(deliveryList.get(i).getShopId(), shopId)) {
                return deliveryList.get(i).getDeliveryAmount();
            }
        }
        return 0d;
    }

    private void prepayDirect() {
        PrepayDirectRequest request = new PrepayDirectRequest();
        request.setItemId(mItemId);
        request.setSkuId(mSkuId);
        request.setAmount(mAmount);
        request.setListener(mOnPrepayDirectFinishedListener);
        request.send(this);
    }

    /**
     * Adds, for each SKU, price times amount, plus 70 times amount when the identify service is
     * on, plus the insure fee when insurance is on, and then each group's delivery fee. Example:
     * one SKU at price 100 and amount 2, with identify on, insurance off and a delivery fee of 10,
     * gives 200 + 140 + 10 = 350. The text then shows 350 as the total and 10 as the delivery
     * part.
     */
    private void updateBottomView() {
        double skuAmount = 0;
        double deliveryAmount = 0d;
        for (int i = 0 ; i < mGroupList.size() ; i++) {
            List<Sku> skus = mGroupList.get(i).getSkus();
            for (int j = 0 ; j < skus.size() ; j++) {
                Sku sku = skus.get(j);
                if (sku.isIdentifyService()) {
                    skuAmount += 70d * sku.getAmount();
                }
                if (sku.isInsureService()) {
                    skuAmount += DataUtils.getItemInsureFee(sku.getPrice() * sku.getAmount());
                }
                skuAmount += sku.getPrice() * sku.getAmount();
            }
            deliveryAmount += mGroupList.get(i).getDeliveryAmount();
        }
        String priceText = DataUtils.getPrice(this, skuAmount + deliveryAmount);
        String deliveryAmountText = DataUtils.getPrice(this, deliveryAmount);
        mTxtTotalAmount.setText(getString(R.string.order_total_amount, priceText, deliveryAmountText));
        mLayoutBottom.setVisibility(mGroupList.size() > 0 ? View.VISIBLE : View.GONE);
    }

}
