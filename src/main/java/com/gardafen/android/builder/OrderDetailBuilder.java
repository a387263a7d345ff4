package com.gardafen.android.builder;

import com.gardafen.android.api.Order;
import com.gardafen.android.api.OrderBuyer;
import com.gardafen.android.api.OrderDetail;
import com.gardafen.android.api.Shop;

import org.json.JSONObject;

public class OrderDetailBuilder extends BaseBuilder<OrderDetail> {

    @Override
    protected OrderDetail onBuild(JSONObject object) {

        OrderDetail order = new OrderDetail();

        // The order fields sit at the top level beside "shop", "items" and "buyer", so the whole
        // object goes to OrderBuilder.
        order.setOrder((Order) BuilderUnit.build(OrderBuilder.class, object));
        order.setShop((Shop) BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        // A missing "items" array passes null on.
        order.setItems(BuilderUnit.build(OrderGoodsBuilder.class, object.optJSONArray("items")));
        order.setBuyer((OrderBuyer) BuilderUnit.build(OrderBuyerBuilder.class, object.optJSONObject("buyer")));

        return order;
    }
}
