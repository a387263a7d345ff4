/*
 * Shows one row per OrderRefund in a ListView. Each row has the order's trade number, status and
 * refund amount, the shop name for shop orders only, and the single refunded goods item. getView
 * reuses or inflates the row layout, takes the order, shop and item from the refund, and passes
 * the nested item container to initGoodsLayout to fill.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.OrderRefund;
import com.gardafen.android.api.Shop;
import com.gardafen.android.base.GardaFenApplication;

import java.util.List;

public class RefundAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so the row count follows the caller's list.
     */
    private List<OrderRefund> mOrderList;

    public RefundAdapter(Context context, List<OrderRefund> orderList) {
        mContext = context;
        mOrderList = orderList;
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
        // Every row uses the same layout, so any recycled view can be rebound as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_refund_item,
                    parent, false);
        }

        final TextView lblNumber = (TextView) convertView.findViewById(R.id.txt_number);
        final TextView lblStatus = (TextView) convertView.findViewById(R.id.txt_status);
        final LinearLayout layoutShop = (LinearLayout) convertView.findViewById(R.id.layout_shop);
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_name);
        final LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
        final TextView lblTotalAmount = (TextView) convertView.findViewById(R.id.txt_total_amount);

        OrderRefund refund = mOrderList.get(position);
        Order order = refund.getOrder();
        Shop shop = refund.getShop();
        OrderGoods item = refund.getItem();

        // The order type decides two things: shop orders show the shop section, and "taobao_order"
        // orders show the care label in the item section.
        boolean isShopOrder = TextUtils.equals("shop_order", order.getType());
        boolean isTaoBaoOrder = TextUtils.equals("taobao_order", order.getType());

        lblNumber.setText(mContext.getString(R.string.trade_number, order.getTradeNo()));
        lblStatus.setText(order.getStatusValue());
        layoutShop.setVisibility(isShopOrder ? View.VISIBLE : View.GONE);
        // The shop is only read for shop orders. For other orders the name is set to null, so a
        // recycled row shows no old shop name.
        lblName.setText(isShopOrder ? shop.getName() : null);
        // The amount shown is the order's total amount, formatted into the refund_amount string.
        lblTotalAmount.setText(mContext.getString(R.string.refund_amount, order.getTotalAmount()));
        initGoodsLayout(layoutItem, item, isTaoBaoOrder);
        return convertView;
    }

    /**
     * convertView here is the layout_item container, so the lookups stay inside the goods section
     * of the row.
     */
    private void initGoodsLayout(View convertView, OrderGoods item, boolean isTaoBaoOrder) {
        final ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        final TextView lblCare = (TextView) convertView.findViewById(R.id.txt_care);
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_name);
        final TextView lblPrice = (TextView) convertView.findViewById(R.id.txt_price);
        final TextView lblCount = (TextView) convertView.findViewById(R.id.txt_count);
        final TextView lblProperty = (TextView) convertView.findViewById(R.id.txt_property);

        GardaFenApplication.getImageManager().setImage(imgCover, item.getImageUrl());
        // The care label is shown only for "taobao_order" orders.
        lblCare.setVisibility(isTaoBaoOrder ? View.VISIBLE : View.GONE);
        lblName.setText(item.getName());
        lblPrice.setText(item.getPrice());
        lblCount.setText(mContext.getString(R.string.order_items_unit, item.getQuantity()));
        lblProperty.setText(mContext.getString(R.string.item_property, item.getProperties()));
        // The property line is hidden when the item has no properties.
        lblProperty.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE
                : View.VISIBLE);
    }
}
