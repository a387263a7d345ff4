/*
 * Groups SKUs by shop, reading a type, a delivery fee, the nested "shop" object, and the "skus"
 * array built with SkuBuilder.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.SkuGroup;

import org.json.JSONObject;

public class SkuGroupBuilder extends BaseBuilder<SkuGroup> {

    @Override
    protected SkuGroup onBuild(JSONObject object) {

        SkuGroup sku = new SkuGroup();

        sku.setType(object.optString("type"));
        // A missing delivery_amount gives NaN, as in OrderDeliveryBuilder.
        sku.setDeliveryAmount(object.optDouble("delivery_amount"));
        sku.setShop(BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        sku.setSkus(BuilderUnit.build(SkuBuilder.class, object.optJSONArray("skus")));

        return sku;
    }
}
