/*
 * Maps one ordered goods line onto OrderGoods, covering item and order-line ids, display fields,
 * and refund and identify status; the order builders reuse it for "items" arrays and single "item"
 * objects.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderGoods;

import org.json.JSONObject;

public class OrderGoodsBuilder extends BaseBuilder<OrderGoods> {

    @Override
    protected OrderGoods onBuild(JSONObject object) {

        OrderGoods goods = new OrderGoods();

        // item_id and order_item_id are separate ids, and either reads as 0 when missing.
        goods.setItemId(object.optInt("item_id"));
        goods.setOrderItemId(object.optInt("order_item_id"));
        goods.setImageUrl(object.optString("image_url"));
        goods.setName(object.optString("name"));
        goods.setPrice(object.optString("price"));
        goods.setQuantity(object.optInt("quantity"));
        goods.setProperties(object.optString("properties"));
        // The refund id is kept as a string, so a line with no refund gets an empty string rather
        // than 0.
        goods.setRefundId(object.optString("refund_id"));
        goods.setRefundStatusValue(object.optString("refund_status_value"));
        goods.setIdentifyStatusValue(object.optString("identify_status_value"));
        goods.setCertUrl(object.optString("cert_url"));

        return goods;
    }
}
