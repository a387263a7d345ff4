/*
 * Captures the order number and total amount returned for a newly created order.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderCreate;

import org.json.JSONObject;

public class OrderCreateBuilder extends BaseBuilder<OrderCreate> {

    @Override
    protected OrderCreate onBuild(JSONObject object) {

        OrderCreate orderCreate = new OrderCreate();

        // Both stay strings; a missing key gives an empty string, not null.
        orderCreate.setOrderNo(object.optString("order_no"));
        orderCreate.setTotalAmount(object.optString("total_amount"));

        return orderCreate;
    }
}
