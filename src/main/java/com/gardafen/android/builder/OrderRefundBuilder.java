/*
 * Describes one refund: order fields come from the top level, the shop from "shop", and the single
 * refunded goods line from the "item" object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderRefund;

import org.json.JSONObject;

public class OrderRefundBuilder extends BaseBuilder<OrderRefund> {

    @Override
    protected OrderRefund onBuild(JSONObject object) {

        OrderRefund order = new OrderRefund();

        order.setOrder(BuilderUnit.build(OrderBuilder.class, object));
        order.setShop(BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        // This is a single object, unlike the "items" array that the order builders read.
        order.setItem(BuilderUnit.build(OrderGoodsBuilder.class, object.optJSONObject("item")));

        return order;
    }
}
