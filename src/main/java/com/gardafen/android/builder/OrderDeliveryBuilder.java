/*
 * Reads a shop id and a delivery fee from one JSON object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderDelivery;

import org.json.JSONObject;

public class OrderDeliveryBuilder extends BaseBuilder<OrderDelivery> {

    @Override
    protected OrderDelivery onBuild(JSONObject object) {

        OrderDelivery orderDelivery = new OrderDelivery();

        orderDelivery.setShopId(object.optString("shop_id"));
        // Unlike the string amounts elsewhere, the fee is a double; a missing key yields NaN
        // rather than 0, and any sum that includes it becomes NaN.
        orderDelivery.setDeliveryAmount(object.optDouble("delivery_amount"));

        return orderDelivery;
    }
}
