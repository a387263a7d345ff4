/*
 * Reads five order tallies, one per status, from one JSON object into OrderCounts.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderCounts;

import org.json.JSONObject;

public class OrderCountsBuilder extends BaseBuilder<OrderCounts> {

    @Override
    protected OrderCounts onBuild(JSONObject object) {

        OrderCounts orderCounts = new OrderCounts();

        // Each absent status key counts as 0, and optInt coerces a numeric string such as "3" to
        // 3.
        orderCounts.setPending(object.optInt("pending"));
        orderCounts.setPaid(object.optInt("paid"));
        orderCounts.setDelivered(object.optInt("delivered"));
        orderCounts.setFinished(object.optInt("finished"));
        orderCounts.setRefund(object.optInt("refund"));

        return orderCounts;
    }
}
