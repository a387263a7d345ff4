/*
 * Builds one order list entry from the order's top-level fields plus its nested "shop" object and
 * "items" array; unlike OrderDetailBuilder, it reads no buyer.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderItem;

import org.json.JSONObject;

public class OrderItemBuilder extends BaseBuilder<OrderItem> {

    @Override
    protected OrderItem onBuild(JSONObject object) {

        OrderItem order = new OrderItem();

        // The whole object goes to OrderBuilder, which picks out only the order keys.
        order.setOrder(BuilderUnit.build(OrderBuilder.class, object));
        order.setShop(BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        order.setItems(BuilderUnit.build(OrderGoodsBuilder.class, object.optJSONArray("items")));

        return order;
    }
}
