/*
 * Runs the order confirmation screen for a set of cart items. On start it asks the server for a
 * prepay preview of the cart item ids from the intent. The result fills one group list that the
 * adapter also renders. Choosing an address, identify service or insure service opens a child
 * activity, and its result changes the shared Sku objects or the address in place before the total
 * is recomputed. Confirming flattens every sku into a create-order request and passes the returned
 * order to the inherited pay dialog. Finishing or cancelling payment broadcasts a cart update and
 * opens the orders screen.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.OrderConfirmAdapter;
import com.gardafen.android.adapter.OrderConfirmAdapter.OnSelectAddressListener;
import com.gardafen.android.adapter.OrderConfirmAdapter.OnSelectIdentifyServiceListener;
import com.gardafen.android.adapter.OrderConfirmAdapter.OnSelectInsureServiceListener;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.OrderCreate;
import com.gardafen.android.api.OrderDelivery;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Sku;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.request.CreateOrderCartRequest;
import com.gardafen.android.request.CreateOrderCartRequest.OnCreateOrderCartFinishedListener;
import com.gardafen.android.request.GetDeliveryFeeCartRequest;
import com.gardafen.android.request.GetDeliveryFeeCartRequest.OnGetDeliveryFeeCartFinishedListener;
import com.gardafen.android.request.PrepayCartRequest;
import com.gardafen.android.request.PrepayCartRequest.OnPrepayCartFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmCartActivity extends OrderPayActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
	 * stay distinct.
	 */
	public static final int REQUEST_SELECT_ADDRESS = 1;
	public static final int REQUEST_IDENTIFY_SERVICE = 2;
	public static final int REQUEST_INSURE_SERVICE = 3;

	/**
	 * Read from the "cart_item_ids" extra and sent with both the prepay and the delivery-fee
	 * requests; it is null if the extra is absent.
	 */
	private List<Integer> mCartItemIds;

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;

	private TextView mTxtTotalAmount;
	private LinearLayout mLayoutBottom;

	/**
	 * The adapter holds this same list instance, so it is cleared and refilled rather than
	 * replaced; a new list would leave the adapter rendering stale data.
	 */
	private List<SkuGroup> mGroupList;
	private OrderConfirmAdapter mOrderAdapter;

	/**
	 * Stays null until the prepay response or the address picker supplies one; confirming is
	 * refused while it is null.
	 */
	private Address mAddress;

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs through post() from onCreate, after the layout is attached, so the spinner is
			// shown during the first load.
			mLayoutRefresh.setRefreshing(true);
			prepayCart();
		}

	};

	private OnGetDeliveryFeeCartFinishedListener mOnGetDeliveryFeeCartFinishedListener = new OnGetDeliveryFeeCartFinishedListener() {

		@Override
		public void onGetDeliveryFeeCartFinished(Response response, List<OrderDelivery> deliveryList) {
			// On success, group delivery amounts are rewritten before the list and the total
			// refresh, so both show the new fees.
			if (response.isSuccess()) {
				updateDeliveryAmount(deliveryList);
				mOrderAdapter.notifyDataSetChanged();
				updateBottomView();

			} else {
				AppUtils.handleErrorResponse(OrderConfirmCartActivity.this, response);
			}
			// Hidden on both branches to balance the showProgressDialog call in getDeliveryFee.
			hideProgressDialog();
		}

	};

	private OnPrepayCartFinishedListener mOnPrepayCartFinishedListener = new OnPrepayCartFinishedListener() {

		@Override
		public void onPrepayCartFinished(Response response, Address address, List<SkuGroup> groupList) {
			if (response.isSuccess()) {
				// Kept in the field as well as in the adapter because the confirm click and the
				// delivery-fee request read it from here.
				mAddress = address;

				mGroupList.clear();
				mGroupList.addAll(groupList);

				mOrderAdapter.setAddress(address);
				mOrderAdapter.refreshPositionMetadataList();
				mOrderAdapter.notifyDataSetChanged();

				updateBottomView();

			} else {
				AppUtils.handleErrorResponse(OrderConfirmCartActivity.this, response);
			}
			// Stops the spinner on both outcomes, which covers the initial load and a
			// pull-to-refresh alike.
			mLayoutRefresh.setRefreshing(false);
		}

	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			prepayCart();
		}

	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mBtnConfirmOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAddress != null) {
				List<Sku> skuList = new ArrayList<Sku>();
				// Flattens the groups in order; for example, groups with 2 and 3 skus give a list
				// of 5, with the first group's skus first.
				for (int i = 0; i < mGroupList.size(); i++) {
					skuList.addAll(mGroupList.get(i).getSkus());
				}

				showProgressDialog();
				CreateOrderCartRequest createOrderCartRequest = new CreateOrderCartRequest();
				createOrderCartRequest.setAddressId(mAddress.getId());
				createOrderCartRequest.setSkuList(skuList);
				createOrderCartRequest.setListener(mOnCreateOrderCartFinishedListener);
				createOrderCartRequest.send(OrderConfirmCartActivity.this);

			} else {
				AppUtils.showAlertDialog(OrderConfirmCartActivity.this, R.string.address_select_hint);
			}
		}

	};

	private OnCreateOrderCartFinishedListener mOnCreateOrderCartFinishedListener = new OnCreateOrderCartFinishedListener() {

		@Override
		public void onCreateOrderCartFinished(Response response, OrderCreate order) {
			if (response.isSuccess()) {
				AppUtils.showToast(OrderConfirmCartActivity.this, response.getMessage());
				openSelectPayDialog(order.getOrderNo(), order.getTotalAmount());

			} else {
				AppUtils.handleErrorResponse(OrderConfirmCartActivity.this, response);
			}
			// Dismisses the dialog opened on confirm, whether or not the order was created.
			hideProgressDialog();
		}
	};

	private OnSelectAddressListener mOnSelectAddressListener = new OnSelectAddressListener() {

		@Override
		public void onSelectAddress() {
			Intent intent = new Intent(OrderConfirmCartActivity.this, AddressSelectActivity.class);
			// Sends 0 as the id when no address is known yet.
			intent.putExtra("id", mAddress == null ? 0 : mAddress.getId());
			startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
		}

	};

	private OnSelectIdentifyServiceListener mOnSelectIdentifyServiceListener = new OnSelectIdentifyServiceListener() {

		@Override
		public void onSelectIdentifyService(int groupPosition, int childrenPosition) {
			// The positions go to the child activity and are read back from its result, so
			// onActivityResult can find this same Sku.
			Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);

			Intent intent = new Intent(OrderConfirmCartActivity.this, IdentifyServiceActivity.class);
			intent.putExtra("group_position", groupPosition);
			intent.putExtra("children_position", childrenPosition);
			intent.putExtra("identify_service", sku.isIdentifyService());
			startActivityForResult(intent, REQUEST_IDENTIFY_SERVICE);
		}

	};

	private OnSelectInsureServiceListener mOnSelectInsureServiceListener = new OnSelectInsureServiceListener() {

		@Override
		public void onSelectInsureService(int groupPosition, int childrenPosition) {
			Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);

			Intent intent = new Intent(OrderConfirmCartActivity.this, InsureServiceActivity.class);
			intent.putExtra("group_position", groupPosition);
			intent.putExtra("children_position", childrenPosition);
			// The insure fee is computed from the line subtotal; for example, price 50 and amount
			// 2 pass 100 to getItemInsureFee.
			intent.putExtra("insure_fee", DataUtils.getItemInsureFee(sku.getPrice() * sku.getAmount()));
			intent.putExtra("insure_service", sku.isInsureService());
			startActivityForResult(intent, REQUEST_INSURE_SERVICE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		mCartItemIds = getIntent().getIntegerArrayListExtra("cart_item_ids");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mTxtTotalAmount = (TextView) findViewById(R.id.txt_total_amount);

		mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// The bottom bar stays hidden until updateBottomView finds at least one group.
		mLayoutBottom.setVisibility(View.GONE);

		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

		mGroupList = new ArrayList<SkuGroup>();
		mOrderAdapter = new OrderConfirmAdapter(this, mGroupList);
		mOrderAdapter.setOnSelectAddressListener(mOnSelectAddressListener);
		mOrderAdapter.setOnSelectIdentifyServiceListener(mOnSelectIdentifyServiceListener);
		mOrderAdapter.setOnSelectInsureServiceListener(mOnSelectInsureServiceListener);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setAdapter(mOrderAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posts the first load instead of running it at once, so the refresh spinner can be set on
		// a laid-out view.
		mLayoutRefresh.post(mInitDataRunnable);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled child activity leaves the current choices
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_ADDRESS) {
			mAddress = (Address) data.getSerializableExtra("address");
			mOrderAdapter.setAddress(mAddress);
			mOrderAdapter.notifyDataSetChanged();

			// Delivery fees depend on the address, so they are fetched again; mAddress must be set
			// before this call because getDeliveryFee reads its id.
			getDeliveryFee();

		} else if (resultCode == RESULT_OK && requestCode == REQUEST_IDENTIFY_SERVICE) {
			// Both positions default to 0 if the result lacks them, which would point at the first
			// sku of the first group.
			int groupPosition = data.getIntExtra("group_position", 0);
			int childrenPosition = data.getIntExtra("children_position", 0);
			boolean identifyService = data.getBooleanExtra("identify_service", false);

			Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);
			sku.setIdentifyService(identifyService);
			mOrderAdapter.notifyDataSetChanged();

			// The identify fee is part of the total, so the bottom bar is recalculated after the
			// flag changes.
			updateBottomView();

		} else if (resultCode == RESULT_OK && requestCode == REQUEST_INSURE_SERVICE) {
			int groupPosition = data.getIntExtra("group_position", 0);
			int childrenPosition = data.getIntExtra("children_position", 0);
			boolean insureService = data.getBooleanExtra("insure_service", false);

			Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);
			sku.setInsureService(insureService);
			mOrderAdapter.notifyDataSetChanged();

			updateBottomView();
		}

	}

	@Override
	protected void onPayOrderFinish() {
		super.onPayOrderFinish();
		// After either payment outcome, receivers of the UPDATE_CART action are told to reload the
		// cart.
		sendUpdateCartBroadcast();
		startOrdersActivity();
	}

	@Override
	protected void onPayOrderCancel() {
		sendUpdateCartBroadcast();
		startOrdersActivity();
	}
	
	private void sendUpdateCartBroadcast() {
		Intent intent = new Intent("com.gardafen.android.UPDATE_CART");
		sendBroadcast(intent);
	}
	
	/**
	 * Opens the orders list with index 0, then finishes this screen so Back does not return to the
	 * confirmation.
	 */
	private void startOrdersActivity() {
		Intent intent = new Intent(this, OrdersActivity.class);
		intent.putExtra("index", 0);
		startActivity(intent);
		finish();
	}

	private void getDeliveryFee() {
		showProgressDialog();
		GetDeliveryFeeCartRequest getDeliveryFeeCartRequest = new GetDeliveryFeeCartRequest();
		getDeliveryFeeCartRequest.setAddressId(mAddress.getId());
		getDeliveryFeeCartRequest.setCartItemIds(mCartItemIds);
		getDeliveryFeeCartRequest.setListener(mOnGetDeliveryFeeCartFinishedListener);
		getDeliveryFeeCartRequest.send(this);
	}

	/**
	 * Care groups are matched to the delivery entry whose shop id is empty; every other group is
	 * matched by its shop id as a string, for example shop 12 looks up "12".
	 */
	private void updateDeliveryAmount(List<OrderDelivery> deliveryList) {
		for (int i = 0; i < mGroupList.size(); i++) {
			SkuGroup group = mGroupList.get(i);
			boolean isCare = TextUtils.equals("care", group.getType());

			double deliveryAmount = getDeliveryAmount(deliveryList, isCare ? "" : String.valueOf(group.getShop().getId()));

			group.setDeliveryAmount(deliveryAmount);
		}
	}

	/**
	 * The first entry with an equal shop id wins, and 0 is returned when none matches.
	 * TextUtils.equals also accepts null on either side.
	 */
	private double getDeliveryAmount(List<OrderDelivery> deliveryList, String shopId) {
		double deliveryAmount;

		for (int i = 0; i < deliveryList.size(); i++) {
			if (TextUtils.equals(deliveryList.get(i).getShopId(), shopId)) {
				deliveryAmount = deliveryList.get(i).getDeliveryAmount();
				return deliveryAmount;
			}
		}

		deliveryAmount = 0;
		return deliveryAmount;
	}

	/**
	 * Shows no progress dialog of its own; callers rely on the refresh spinner, and the finish
	 * listener turns it off.
	 */
	private void prepayCart() {
		PrepayCartRequest prepayCartRequest = new PrepayCartRequest();
		prepayCartRequest.setCartItemIds(mCartItemIds);
		prepayCartRequest.setListener(mOnPrepayCartFinishedListener);
		prepayCartRequest.send(this);
	}

	/**
	 * Each sku adds price times amount, plus IDENTIFY_SERVICE_FEE times amount if identify is on,
	 * plus the insure fee on the line subtotal if insure is on. Each group then adds its delivery
	 * amount. Example: price 100, amount 2, identify on, and a group delivery of 10 gives 200 +
	 * 2×IDENTIFY_SERVICE_FEE + 10.
	 */
	private void updateBottomView() {
		double totalAmount = 0;
		double deliveryAmount = 0;

		for (int i = 0; i < mGroupList.size(); i++) {
			List<Sku> skus = mGroupList.get(i).getSkus();

			for (int j = 0; j < skus.size(); j++) {
				Sku sku = skus.get(j);
				
				// identify service is charged per piece
				if (sku.isIdentifyService()) {
					totalAmount += AppConstant.IDENTIFY_SERVICE_FEE * sku.getAmount();
				}

				if (sku.isInsureService()) {
					totalAmount += DataUtils.getItemInsureFee(sku.getPrice() * sku.getAmount());
				}

				totalAmount += sku.getPrice() * sku.getAmount();
			}

			deliveryAmount += mGroupList.get(i).getDeliveryAmount();
		}

		// Delivery goes into the total and is also shown as its own figure in the same text.
		totalAmount += deliveryAmount;

		String totalAmountText = DataUtils.getPrice(this, totalAmount);
		String deliveryAmountText = DataUtils.getPrice(this, deliveryAmount);
		mTxtTotalAmount.setText(getString(R.string.order_total_amount, totalAmountText, deliveryAmountText));

		// An empty group list, such as after a failed first load, keeps the confirm bar hidden.
		mLayoutBottom.setVisibility(mGroupList.size() > 0 ? View.VISIBLE : View.GONE);
	}

}
