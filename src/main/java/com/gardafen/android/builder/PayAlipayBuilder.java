/*
 * Extracts the single "order_info" string of a payment response into PayAlipay; a missing key
 * yields an empty string.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.PayAlipay;

import org.json.JSONObject;

public class PayAlipayBuilder extends BaseBuilder<PayAlipay> {

    @Override
    protected PayAlipay onBuild(JSONObject object) {

        PayAlipay pay = new PayAlipay();

        pay.setOrderInfo(object.optString("order_info"));

        return pay;
    }
}
