/*
 * Copies the recipient, phone and address from one buyer JSON object; OrderDetailBuilder supplies
 * the nested "buyer" object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.OrderBuyer;

import org.json.JSONObject;

public class OrderBuyerBuilder extends BaseBuilder<OrderBuyer> {

    @Override
    protected OrderBuyer onBuild(JSONObject object) {

        OrderBuyer buyer = new OrderBuyer();

        // The key is spelled "recepient"; changing only the spelling here would stop the field
        // from being read.
        buyer.setRecepient(object.optString("recepient"));
        buyer.setPhone(object.optString("phone"));
        buyer.setAddress(object.optString("address"));

        return buyer;
    }
}
