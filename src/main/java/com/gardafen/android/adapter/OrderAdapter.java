/*
 * Renders each OrderItem as one order card with the trade number, status, an optional shop line, a
 * fixed number of goods slots, an "other items" note, totals and status-dependent action buttons.
 * The number of goods slots comes from the children already present in layout_items. Goods that do
 * not fit are not shown; their quantities are summed into the "other" note instead. The order type
 * decides whether the shop line and the care tag appear, and the status key decides which buttons
 * appear. Every clickable view reports its row position through ItemViewClickWrap to a single
 * external listener, which must tell the buttons apart by the view it receives.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.OrderItem;
import com.gardafen.android.api.Shop;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<OrderItem> mOrderList;
	/**
	 * Read each time a row is bound, so a listener set later only reaches rows bound after that.
	 */
	private OnItemViewClickListener mOnItemViewClickListener;
	
	public OrderAdapter(Context context, List<OrderItem> orderList){
		mContext = context;
		mOrderList = orderList;
	}
	
	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		mOnItemViewClickListener = onItemViewClickListener;
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// All rows share one layout, so any recycled view can be rebound without checking its
			// type.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_item, parent, false);
		}
		
		TextView txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
		LinearLayout layoutShop = (LinearLayout) convertView.findViewById(R.id.layout_shop);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		LinearLayoutCompat layoutItems = (LinearLayoutCompat) convertView.findViewById(R.id.layout_items);
		FrameLayout layoutOther = (FrameLayout) convertView.findViewById(R.id.layout_other);
		TextView txtOther = (TextView) convertView.findViewById(R.id.txt_other);
		TextView txtItemsCount = (TextView) convertView.findViewById(R.id.txt_items_count);
		TextView txtTotalAmount = (TextView) convertView.findViewById(R.id.txt_total_amount);
		
		LinearLayout layoutOperate = (LinearLayout) convertView.findViewById(R.id.layout_operate);
		TextView btnOperateCancel = (TextView) layoutOperate.findViewById(R.id.btn_cancel);
		TextView btnOperateExpress = (TextView) layoutOperate.findViewById(R.id.btn_express);
		TextView btnOperateBuy = (TextView) layoutOperate.findViewById(R.id.btn_buy);
		TextView btnOperateConfirm = (TextView) layoutOperate.findViewById(R.id.btn_confirm);
		TextView btnOperateComment = (TextView) layoutOperate.findViewById(R.id.btn_comment);
		
		Order order = mOrderList.get(position).getOrder();
		Shop shop = mOrderList.get(position).getShop();
		String totalAmount = order.getTotalAmount();
		String deliveryAmount = order.getDeliveryAmount();
		List<OrderGoods> items = mOrderList.get(position).getItems();
		// This empty placeholder is bound into unused slots, so that hidden slots do not keep the
		// goods of whichever order the view showed before.
		OrderGoods item = new OrderGoods();
		int moreCount = 0;
		
		boolean isShopOrder = TextUtils.equals("shop_order", order.getType());
		boolean isCareOrder = TextUtils.equals("taobao_order", order.getType());
		
		// For example, with three slots and five goods, slots 0 to 2 show goods 0 to 2. With one
		// good, slot 0 is shown and slots 1 and 2 get the placeholder and are set GONE.
		for (int i=0;i<layoutItems.getChildCount();i++) {
			View view = layoutItems.getChildAt(i);
			this.initGoodsLayout(view, i<items.size() ? items.get(i) : item, isCareOrder);
			view.setVisibility(i<items.size() ? View.VISIBLE : View.GONE);
		}
		
		// Counts quantities, not entries: if the fourth and fifth goods have quantities 2 and 1,
		// moreCount becomes 3. When there is no overflow the loop does not run and moreCount stays
		// 0.
		for (int i=layoutItems.getChildCount();i<items.size();i++) {
			moreCount += items.get(i).getQuantity();
		}
		
		txtNumber.setText(mContext.getString(R.string.trade_number, order.getTradeNo()));
		txtStatus.setText(order.getStatusValue());
		layoutShop.setVisibility(isShopOrder ? View.VISIBLE : View.GONE);
		// Setting null clears a shop name left over from a recycled view when this order is not a
		// shop order.
		txtName.setText(isShopOrder ? shop.getName() : null);
		layoutOther.setVisibility(moreCount > 0 ? View.VISIBLE : View.GONE);
		// The text is formatted even when moreCount is 0, but in that case the line above has
		// already hidden it.
		txtOther.setText(mContext.getString(R.string.view_other_item, moreCount));
		txtItemsCount.setText(mContext.getString(R.string.total_items_count, order.getItemsCount()));
		txtTotalAmount.setText(mContext.getString(R.string.order_total_amount, totalAmount, deliveryAmount));
		
		btnOperateComment.setText(order.isCommented() ? R.string.order_operate_commented : R.string.order_operate_comment);
		
		boolean isPending = TextUtils.equals("pending", order.getStatusKey());
		boolean isDelivered = TextUtils.equals("delivered", order.getStatusKey());
		boolean isFinished = TextUtils.equals("finished", order.getStatusKey());
		
		// The panel is shown only when at least one button will be visible. Pending shows cancel
		// and buy, delivered shows express and confirm, and finished shows comment only for shop
		// orders. Any other status hides the whole panel.
		boolean isShowOperate = (isPending || isDelivered || (isFinished && isShopOrder));
		
		btnOperateCancel.setVisibility(isPending ? View.VISIBLE : View.GONE);
		btnOperateExpress.setVisibility(isDelivered ? View.VISIBLE : View.GONE);
		btnOperateBuy.setVisibility(isPending ? View.VISIBLE : View.GONE);
		btnOperateConfirm.setVisibility(isDelivered ? View.VISIBLE : View.GONE);
		btnOperateComment.setVisibility((isFinished && isShopOrder) ? View.VISIBLE : View.GONE);
		layoutOperate.setVisibility(isShowOperate ? View.VISIBLE : View.GONE);
		
		// New wrappers are created on each bind so that a recycled card reports its current
		// position rather than an earlier one.
		layoutShop.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		
		btnOperateCancel.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		btnOperateExpress.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		btnOperateBuy.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		btnOperateConfirm.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		btnOperateComment.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		
		return convertView;
	}
	
	/**
	 * Fills one goods slot. When the placeholder is passed in, every field is bound from an empty
	 * OrderGoods.
	 */
	private void initGoodsLayout(View convertView, OrderGoods item, boolean isCareOrder){
		
		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
		TextView txtCare = (TextView) convertView.findViewById(R.id.txt_care);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
		TextView txtCount = (TextView) convertView.findViewById(R.id.txt_count);
		TextView txtProperty = (TextView) convertView.findViewById(R.id.txt_property);
		
		GardaFenApplication.getImageManager().setImage(imgCover, item.getImageUrl());
		
		txtCare.setVisibility(isCareOrder ? View.VISIBLE : View.GONE);
		txtName.setText(item.getName());
		txtPrice.setText(item.getPrice());
		txtCount.setText(mContext.getString(R.string.order_items_unit, item.getQuantity()));
		txtProperty.setText(mContext.getString(R.string.item_property, item.getProperties()));
		// The property text is still formatted when properties are empty, but the line is then
		// hidden so the bare label does not appear.
		txtProperty.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE : View.VISIBLE);
	}
}
