/*
 * Maps one SKU line onto Sku, covering its ids, item display fields, properties, price and amount.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Sku;

import org.json.JSONObject;

public class SkuBuilder extends BaseBuilder<Sku> {

    @Override
    protected Sku onBuild(JSONObject object) {

        Sku sku = new Sku();

        sku.setId(object.optInt("id"));
        sku.setItemId(object.optInt("item_id"));
        // id, item_id and cart_item_id are three distinct ids, and each is 0 when missing.
        sku.setCartItemId(object.optInt("cart_item_id"));
        sku.setItemImageUrl(object.optString("item_image_url"));
        sku.setItemName(object.optString("item_name"));
        sku.setProperties(object.optString("properties"));
        // Price is a double and becomes NaN when absent, while amount is an int and becomes 0.
        sku.setPrice(object.optDouble("price"));
        sku.setAmount(object.optInt("amount"));

        return sku;
    }
}
