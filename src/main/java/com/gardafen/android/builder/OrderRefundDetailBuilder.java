/*
 * Combines a refund, built from the whole object by OrderRefundBuilder, with a list of Record
 * entries taken from the "entries" array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderRefundDetail;

import org.json.JSONObject;

public class OrderRefundDetailBuilder extends BaseBuilder<OrderRefundDetail> {

    @Override
    protected OrderRefundDetail onBuild(JSONObject object) {

        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();

        orderRefundDetail.setOrderRefund(BuilderUnit.build(OrderRefundBuilder.class, object));
        // Each entry carries a context text and a time, as RecordBuilder reads them.
        orderRefundDetail.setRecordList(BuilderUnit.build(RecordBuilder.class, object.optJSONArray("entries")));

        return orderRefundDetail;
    }
}
