/*
 * Maps one order JSON object onto an Order, field by field; OrderDetailBuilder, OrderItemBuilder
 * and OrderRefundBuilder pass their whole object here, so these keys sit at their top level.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Order;

import org.json.JSONObject;

public class OrderBuilder extends BaseBuilder<Order> {

    @Override
    protected Order onBuild(JSONObject object) {

        Order order = new Order();

        // Missing numeric keys read as 0 and missing text keys as empty strings, so an absent id
        // cannot be told apart from id 0.
        order.setId(object.optInt("id"));
        order.setType(object.optString("type"));
        order.setTradeNo(object.optString("trade_no"));
        order.setStatusValue(object.optString("status_value"));
        order.setStatusKey(object.optString("status_key"));
        order.setCommented(object.optBoolean("is_commented"));
        // Amounts are kept as the server's strings rather than parsed into numbers.
        order.setTotalAmount(object.optString("total_amount"));
        order.setItemsCount(object.optInt("items_count"));
        order.setDeliveryAmount(object.optString("delivery_amount"));
        // Timestamps are stored unparsed; a missing key such as paid_at gives an empty string.
        order.setCreatedAt(object.optString("created_at"));
        order.setPaidAt(object.optString("paid_at"));
        order.setDeliveredAt(object.optString("delivered_at"));
        order.setFinishedAt(object.optString("finished_at"));
        order.setClosedAt(object.optString("closed_at"));

        return order;
    }
}
