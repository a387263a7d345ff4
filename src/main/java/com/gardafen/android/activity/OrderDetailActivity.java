/*
 * Shows one order's details and lets the user act on it. onCreate reads the order id from the
 * launching intent, hides every section, and posts a load through GetUserOrderDetailRequest. When
 * that load succeeds, the listener fills the header, item list, timestamps and buyer info, and
 * picks the action buttons from the order status and type. Closing the order or confirming
 * delivery sends the UPDATE_ORDER broadcast. The activity registers for that broadcast itself, so
 * a successful action reloads the detail the same way a pull-to-refresh does.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderBuyer;
import com.gardafen.android.api.OrderDetail;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Shop;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.CloseOrderRequest;
import com.gardafen.android.request.CloseOrderRequest.OnCloseOrderFinishedListener;
import com.gardafen.android.request.ConfirmDeliveryRequest;
import com.gardafen.android.request.ConfirmDeliveryRequest.OnConfirmDeliveryFinishedListener;
import com.gardafen.android.request.GetUserOrderDetailRequest;
import com.gardafen.android.request.GetUserOrderDetailRequest.OnGetUserOrderDetailFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.Utils;

import java.util.List;

public class OrderDetailActivity extends OrderPayActivity {

	/**
	 * Order id taken from the "id" intent extra; every request and every screen opened from here
	 * uses it.
	 */
	private String mOrderId;

	/**
	 * Last successfully loaded detail. It stays null until the first load succeeds, and a failed
	 * reload keeps the previous value.
	 */
	private OrderDetail mOrderDetail;

	private SwipeRefreshLayout mLayoutRefresh;

	private LinearLayout mLayoutHeader;
	private TextView mTxtStatus;
	private TextView mTxtTotalAmount;
	private TextView mTxtItemsCount;
	private LinearLayoutCompat mLayoutItems;

	private LinearLayout mLayoutInfo;

	private LinearLayout mLayoutCreatedAt;
	private LinearLayout mLayoutPaidAt;
	private LinearLayout mLayoutDeliveredAt;
	private LinearLayout mLayoutFinishedAt;

	private TextView mTxtNumber;
	private TextView mTxtCreatedAt;
	private TextView mTxtPaidAt;
	private TextView mTxtDeliveredAt;
	private TextView mTxtFinishedAt;

	private LinearLayout mLayoutBuyer;
	private TextView mTxtBuyerName;
	private TextView mTxtBuyerPhone;
	private TextView mTxtBuyerAddress;

	private LinearLayout mLayoutBottom;

	private TextView mBtnOperateCancel;
	private TextView mBtnOperateExpress;
	private TextView mBtnOperateBuy;
	private TextView mBtnOperateConfirm;
	private TextView mBtnOperateComment;

	/**
	 * Posted from onCreate rather than run directly, so the refresh spinner is turned on after the
	 * layout is attached before the first load starts.
	 */
	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getOrderDetail();
		}
	};

	/**
	 * Reloads the detail whenever an UPDATE_ORDER broadcast arrives, including the ones this
	 * activity sends after closing or confirming the order.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getOrderDetail();
		}
	};

	private OnGetUserOrderDetailFinishedListener mOnGetUserOrderDetailFinishedListener = new OnGetUserOrderDetailFinishedListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onGetUserOrderDetailFinished(Response response, OrderDetail orderDetail) {
			// On failure nothing on screen is changed, so sections hidden in onCreate stay hidden,
			// or the previous data stays shown.
			if (response.isSuccess()) {
				mOrderDetail = orderDetail;

				Order order = orderDetail.getOrder();
				Shop shop = orderDetail.getShop();
				OrderBuyer buyer = orderDetail.getBuyer();

				String totalAmount = order.getTotalAmount();
				String deliveryAmount = order.getDeliveryAmount();

				mTxtStatus.setText(order.getStatusValue());
				mTxtTotalAmount.setText(getString(R.string.order_total_amount, totalAmount, deliveryAmount));
				mTxtItemsCount.setText(getString(R.string.order_items_count, order.getItemsCount()));

				// Rebuilds the item rows from scratch each time, so repeated refreshes do not
				// stack duplicate views.
				updateGoodsList(order, shop, orderDetail.getItems());

				mTxtNumber.setText(getString(R.string.order_number, order.getTradeNo()));
				mTxtCreatedAt.setText(getString(R.string.order_created_at, order.getCreatedAt()));
				mTxtPaidAt.setText(getString(R.string.order_paid_at, order.getPaidAt()));
				mTxtDeliveredAt.setText(getString(R.string.order_delivered_at, order.getDeliveredAt()));
				mTxtFinishedAt.setText(getString(R.string.order_finished_at, order.getFinishedAt()));

				// A timestamp row is hidden when its value is empty. For example, an unpaid order
				// shows only the created row.
				mLayoutCreatedAt.setVisibility(TextUtils.isEmpty(order.getCreatedAt()) ? View.GONE : View.VISIBLE);
				mLayoutPaidAt.setVisibility(TextUtils.isEmpty(order.getPaidAt()) ? View.GONE : View.VISIBLE);
				mLayoutDeliveredAt.setVisibility(TextUtils.isEmpty(order.getDeliveredAt()) ? View.GONE : View.VISIBLE);
				mLayoutFinishedAt.setVisibility(TextUtils.isEmpty(order.getFinishedAt()) ? View.GONE : View.VISIBLE);

				mTxtBuyerName.setText(getString(R.string.order_buyer_recepient, buyer.getRecepient()));
				mTxtBuyerPhone.setText(getString(R.string.order_buyer_phone, buyer.getPhone()));
				mTxtBuyerAddress.setText(getString(R.string.order_buyer_address, buyer.getAddress()));

				mBtnOperateComment.setText(order.isCommented() ? R.string.order_operate_commented : R.string.order_operate_comment);

				boolean isShopOrder = TextUtils.equals("shop_order", order.getType());
				boolean isPending = TextUtils.equals(order.getStatusKey(), "pending");
				boolean isDelivered = TextUtils.equals(order.getStatusKey(), "delivered");
				boolean isFinished = TextUtils.equals(order.getStatusKey(), "finished");

				// The bottom bar is shown only if at least one of its buttons will be visible. For
				// "pending" that is cancel and buy, for "delivered" it is express and confirm, and
				// for "finished" shop orders it is comment. Any other status, such as "closed",
				// hides the whole bar.
				boolean isShowOperate = isPending || isDelivered || (isFinished && isShopOrder);

				mBtnOperateCancel.setVisibility(isPending ? View.VISIBLE : View.GONE);
				mBtnOperateExpress.setVisibility(isDelivered ? View.VISIBLE : View.GONE);
				mBtnOperateBuy.setVisibility(isPending ? View.VISIBLE : View.GONE);
				mBtnOperateConfirm.setVisibility(isDelivered ? View.VISIBLE : View.GONE);
				mBtnOperateComment.setVisibility(isFinished && isShopOrder ? View.VISIBLE : View.GONE);
				mLayoutBottom.setVisibility(isShowOperate ? View.VISIBLE : View.GONE);

				// These sections were hidden in onCreate and are revealed only once real data has
				// been bound.
				mLayoutHeader.setVisibility(View.VISIBLE);
				mLayoutInfo.setVisibility(View.VISIBLE);
				mLayoutBuyer.setVisibility(View.VISIBLE);
			} else {
				AppUtils.handleErrorResponse(OrderDetailActivity.this, response);
			}

			// Runs on both success and failure, so the spinner from a pull or an initial load
			// always stops.
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			getOrderDetail();
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * One listener serves all five bottom buttons and dispatches on the view id.
	 */
	private OnClickListener mBtnOperateOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				handleOperateCancel(mOrderId);
				break;
			case R.id.btn_express:
				handleOperateExpress(mOrderId);
				break;
			case R.id.btn_buy:
				// The buy button is visible only after a successful load has set mOrderDetail, so
				// the total amount is read from the current detail.
				handleOperateBuy(mOrderId, mOrderDetail.getOrder().getTotalAmount());
				break;
			case R.id.btn_confirm:
				handleOperateConfirm(mOrderId);
				break;
			case R.id.btn_comment:
				handleOperateComment(mOrderId);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On success it broadcasts UPDATE_ORDER, which triggers this activity's own receiver to
	 * reload. The progress dialog opened before the request is dismissed in either branch.
	 */
	private OnCloseOrderFinishedListener mOnCloseOrderFinishedListener = new OnCloseOrderFinishedListener() {

		@Override
		public void onCloseOrderFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(OrderDetailActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
				sendBroadcast(intent);
			} else {
				AppUtils.handleErrorResponse(OrderDetailActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	/**
	 * Same flow as closing: show the message, broadcast UPDATE_ORDER so the detail reloads, and
	 * always dismiss the progress dialog.
	 */
	private OnConfirmDeliveryFinishedListener mOnConfirmDeliveryFinishedListener = new OnConfirmDeliveryFinishedListener() {

		@Override
		public void onConfirmDeliveryFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(OrderDetailActivity.this, response.getMessage());
				Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
				sendBroadcast(intent);
			} else {
				AppUtils.handleErrorResponse(OrderDetailActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_detail);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_ORDER");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mHandleMessageReceiver, filter);

		// 界面初始化
		Intent intent = getIntent();
		mOrderId = intent.getStringExtra("id");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mLayoutHeader = (LinearLayout) findViewById(R.id.layout_header);
		mTxtStatus = (TextView) mLayoutHeader.findViewById(R.id.txt_status);
		mTxtTotalAmount = (TextView) mLayoutHeader.findViewById(R.id.txt_total_amount);
		mTxtItemsCount = (TextView) mLayoutHeader.findViewById(R.id.txt_items_count);
		mLayoutItems = (LinearLayoutCompat) mLayoutHeader.findViewById(R.id.layout_items);

		mLayoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		mLayoutCreatedAt = (LinearLayout) mLayoutInfo.findViewById(R.id.layout_created_at);
		mLayoutPaidAt = (LinearLayout) mLayoutInfo.findViewById(R.id.layout_paid_at);
		mLayoutDeliveredAt = (LinearLayout) mLayoutInfo.findViewById(R.id.layout_delivered_at);
		mLayoutFinishedAt = (LinearLayout) mLayoutInfo.findViewById(R.id.layout_finished_at);
		mTxtNumber = (TextView) mLayoutInfo.findViewById(R.id.txt_number);
		mTxtCreatedAt = (TextView) mLayoutInfo.findViewById(R.id.txt_created_at);
		mTxtPaidAt = (TextView) mLayoutInfo.findViewById(R.id.txt_paid_at);
		mTxtDeliveredAt = (TextView) mLayoutInfo.findViewById(R.id.txt_delivered_at);
		mTxtFinishedAt = (TextView) mLayoutInfo.findViewById(R.id.txt_finished_at);

		mLayoutBuyer = (LinearLayout) findViewById(R.id.layout_buyer);
		mTxtBuyerName = (TextView) mLayoutBuyer.findViewById(R.id.txt_name);
		mTxtBuyerPhone = (TextView) mLayoutBuyer.findViewById(R.id.txt_phone);
		mTxtBuyerAddress = (TextView) mLayoutBuyer.findViewById(R.id.txt_address);

		mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		mBtnOperateCancel = (TextView) mLayoutBottom.findViewById(R.id.btn_cancel);
		mBtnOperateExpress = (TextView) mLayoutBottom.findViewById(R.id.btn_express);
		mBtnOperateBuy = (TextView) mLayoutBottom.findViewById(R.id.btn_buy);
		mBtnOperateConfirm = (TextView) mLayoutBottom.findViewById(R.id.btn_confirm);
		mBtnOperateComment = (TextView) mLayoutBottom.findViewById(R.id.btn_comment);

		mBtnOperateCancel.setOnClickListener(mBtnOperateOnClickListener);
		mBtnOperateExpress.setOnClickListener(mBtnOperateOnClickListener);
		mBtnOperateBuy.setOnClickListener(mBtnOperateOnClickListener);
		mBtnOperateConfirm.setOnClickListener(mBtnOperateOnClickListener);
		mBtnOperateComment.setOnClickListener(mBtnOperateOnClickListener);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// The first load is queued here. Every section is hidden below until the result is bound.
		mLayoutRefresh.post(mInitDataRunnable);

		mLayoutHeader.setVisibility(View.GONE);
		mLayoutInfo.setVisibility(View.GONE);
		mLayoutBuyer.setVisibility(View.GONE);
		mLayoutBottom.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy to match the registration in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		// Each call builds a new request for mOrderId. The initial load, a pull-to-refresh and the
		// broadcast receiver all go through here, and all share the same result listener.
		GetUserOrderDetailRequest request = new GetUserOrderDetailRequest(mOrderId);
		request.setListener(mOnGetUserOrderDetailFinishedListener);
		request.send(this);
	}

	/**
	 * Child order in mLayoutItems: an optional shop header, then for each item its goods row,
	 * followed by an identify status row when the order qualifies. For example, a "taobao_order"
	 * in status "delivered" with two items gives four children: goods, status, goods, status. The
	 * same order in status "pending" gives two goods rows only.
	 */
	private void updateGoodsList(Order order, Shop shop, List<OrderGoods> items) {
		mLayoutItems.removeAllViews();

		// Only "shop_order" orders get the shop header row at the top.
		if (TextUtils.equals("shop_order", order.getType())) {
			View childView = getShopView(shop, mLayoutItems);
			mLayoutItems.addView(childView);
		}

		boolean isCareOrder = TextUtils.equals("taobao_order", order.getType());
		boolean isPending = TextUtils.equals(order.getStatusKey(), "pending");
		boolean isClosed = TextUtils.equals(order.getStatusKey(), "closed");
		for (int i = 0; i < items.size(); i++) {
			OrderGoods item = items.get(i);

			View goodsView = getGoodsView(order, item, mLayoutItems);
			mLayoutItems.addView(goodsView);

			if (isCareOrder && !isPending && !isClosed) {
				View careStatusView = getIdentifyStatusView(item, mLayoutItems);
				mLayoutItems.addView(careStatusView);
			}
		}
	}

	/**
	 * Inflates without attaching to the parent, so the caller's addView controls where the row
	 * goes.
	 */
	private View getShopView(final Shop shop, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.layout_order_detail_shop, parent, false);
		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		LinearLayout layoutScore = (LinearLayout) convertView.findViewById(R.id.layout_score);
		TextView txtLocation = (TextView) convertView.findViewById(R.id.txt_location);

		GardaFenApplication.getImageManager().setImage(imgCover, shop.getLogoUrl());
		txtName.setText(shop.getName());
		txtLocation.setText(shop.getCity());

		// Lights the first score-count star views. With five star children and a score of 3,
		// children 0 to 2 are selected and 3 to 4 are not.
		for (int i = 0; i < layoutScore.getChildCount(); i++) {
			layoutScore.getChildAt(i).setSelected(i < shop.getScore());
		}

		// Tapping the shop row opens its market page, keyed by the shop subdomain rather than an
		// id.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, MarketShopDetailActivity.class);
				intent.putExtra("subdomain", shop.getSubdomain());
				startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Builds one item row. The order is passed in because the refund buttons and the tap target
	 * depend on the order status and type, not only on the item.
	 */
	private View getGoodsView(final Order order, final OrderGoods item, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.layout_order_goods_item, parent, false);
		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
		TextView txtCount = (TextView) convertView.findViewById(R.id.txt_count);
		TextView txtProperty = (TextView) convertView.findViewById(R.id.txt_property);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
		TextView btnApply = (TextView) convertView.findViewById(R.id.btn_apply);
		TextView btnRefund = (TextView) convertView.findViewById(R.id.btn_refund);

		boolean isPending = TextUtils.equals(order.getStatusKey(), "pending");
		boolean isClosed = TextUtils.equals(order.getStatusKey(), "closed");

		GardaFenApplication.getImageManager().setImage(imgCover, item.getImageUrl());
		txtName.setText(item.getName());
		txtPrice.setText(item.getPrice());
		txtCount.setText(getString(R.string.order_items_unit, item.getQuantity()));

		txtProperty.setText(getString(R.string.item_property, item.getProperties()));
		// The property line is hidden when the item has no properties, even though the formatted
		// string may still hold its fixed text.
		txtProperty.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE : View.VISIBLE);

		// The two status values are joined with a space, so when both are empty the text is a
		// single space. The trim below catches that case and hides the row.
		txtStatus.setText(String.format("%s %s", item.getIdentifyStatusValue(), item.getRefundStatusValue()));
		txtStatus.setVisibility(TextUtils.isEmpty(txtStatus.getText().toString().trim()) ? View.GONE : View.VISIBLE);

		// A refund can be applied for only when the item has no refund yet and the order is
		// neither pending nor closed. An existing refund instead shows the refund-detail button,
		// so the two buttons never appear together.
		btnApply.setVisibility(TextUtils.isEmpty(item.getRefundId()) && !isPending && !isClosed ? View.VISIBLE : View.GONE);
		btnRefund.setVisibility(TextUtils.isEmpty(item.getRefundId()) ? View.GONE : View.VISIBLE);

		btnApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderRefundApplyActivity.class);
				// The whole item object is passed as an extra, so OrderGoods must be Parcelable or
				// Serializable for this overload to compile.
				intent.putExtra("item", item);
				startActivity(intent);
			}
		});

		btnRefund.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderRefundDetailActivity.class);
				// The refund id is stored as a string but sent to the refund screen as an int,
				// converted through Utils.stringToInt.
				intent.putExtra("id", Utils.stringToInt(item.getRefundId()));
				startActivity(intent);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows of a "taobao_order" open the care detail screen, and every other order type
				// opens the item detail screen. Both receive the item id.
				boolean isCare = TextUtils.equals("taobao_order", order.getType());
				Class<?> c = isCare ? MarketCareDetailActivity.class : MarketItemDetailActivity.class;
				Intent intent = new Intent(OrderDetailActivity.this, c);
				intent.putExtra("id", item.getItemId());
				startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Adds a tappable row that opens the identify status screen for this line item. It is keyed by
	 * the order item id, not the catalogue item id that the goods row uses.
	 */
	private View getIdentifyStatusView(final OrderGoods item, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.layout_order_identify_status, parent, false);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderIdentifyStatusActivity.class);
				intent.putExtra("id", item.getOrderItemId());
				startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Asks for confirmation before closing. The progress dialog is shown only after the user
	 * confirms, and mOnCloseOrderFinishedListener dismisses it.
	 */
	private void handleOperateCancel(final String orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ask_close_order);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();

				CloseOrderRequest request = new CloseOrderRequest(orderId);
				request.setListener(mOnCloseOrderFinishedListener);
				request.send(OrderDetailActivity.this);
			}
		});
		// A null listener means the cancel button just dismisses the dialog, and no request is
		// sent.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Opens the delivery tracking screen for this order, passing the order id as "id".
	 */
	private void handleOperateExpress(String orderId) {
		Intent intent = new Intent(this, OrderDeliveryStatusActivity.class);
		intent.putExtra("id", orderId);
		startActivity(intent);
	}

	/**
	 * Delegates to the pay-method dialog inherited from OrderPayActivity, passing the total amount
	 * exactly as the server returned it.
	 */
	private void handleOperateBuy(String orderId, String totalAmount) {
		openSelectPayDialog(orderId, totalAmount);
	}

	/**
	 * Mirrors handleOperateCancel: confirm first, then show progress and send the request, which
	 * mOnConfirmDeliveryFinishedListener completes.
	 */
	private void handleOperateConfirm(final String orderId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ask_confirm_delivery);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();

				ConfirmDeliveryRequest request = new ConfirmDeliveryRequest(orderId);
				request.setListener(mOnConfirmDeliveryFinishedListener);
				request.send(OrderDetailActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Opens the comment screen for the order. The button's label already shows whether the order
	 * was commented, but the button opens this screen either way.
	 */
	private void handleOperateComment(String orderId) {
		Intent intent = new Intent(this, OrderCommentActivity.class);
		intent.putExtra("id", orderId);
		startActivity(intent);
	}
}
