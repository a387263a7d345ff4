/*
 * Copies six payment parameters from a JSON object into PayWechat, each kept as a string.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.PayWechat;

import org.json.JSONObject;

public class PayWechatBuilder extends BaseBuilder<PayWechat> {

    @Override
    protected PayWechat onBuild(JSONObject object) {

        PayWechat wechat = new PayWechat();

        wechat.setPartnerId(object.optString("partner_id"));
        wechat.setPrepayId(object.optString("prepay_id"));
        // time_stamp stays a string even if the server sends a number, because optString converts
        // a number to its text form.
        wechat.setTimeStamp(object.optString("time_stamp"));
        wechat.setNonceStr(object.optString("nonce_str"));
        wechat.setPackageValue(object.optString("package_value"));
        wechat.setSign(object.optString("sign"));

        return wechat;
    }

}
