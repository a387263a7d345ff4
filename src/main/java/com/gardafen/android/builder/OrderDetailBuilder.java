/*
 * Assembles a full order view: the order fields come from the top-level object itself, while shop,
 * buyer and goods come from the nested "shop", "buyer" and "items" entries.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderDetail;

import org.json.JSONObject;

public class OrderDetailBuilder extends BaseBuilder<OrderDetail> {

    @Override
    protected OrderDetail onBuild(JSONObject object) {

        OrderDetail order = new OrderDetail();

        order.setOrder(BuilderUnit.build(OrderBuilder.class, object));
        order.setShop(BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        // The array form of BuilderUnit.build is used for "items"; it receives null when the key
        // is missing.
        order.setItems(BuilderUnit.build(OrderGoodsBuilder.class, object.optJSONArray("items")));
        order.setBuyer(BuilderUnit.build(OrderBuyerBuilder.class, object.optJSONObject("buyer")));

        return order;
    }
}
