/*
 * Maps one shop JSON object onto Shop; the order, refund, SKU-group and shop-detail builders pass
 * it their nested "shop" object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Shop;

import org.json.JSONObject;

public class ShopBuilder extends BaseBuilder<Shop> {

    @Override
    protected Shop onBuild(JSONObject object) {
        Shop shop = new Shop();
        shop.setId(object.optInt("id"));
        // level, score and items_count are ints, so optInt truncates a fractional score such as
        // 4.5 to 4.
        shop.setLevel(object.optInt("level"));
        shop.setScore(object.optInt("score"));
        shop.setName(object.optString("name"));
        shop.setSubdomain(object.optString("subdomain"));
        shop.setBannerUrl(object.optString("banner_url"));
        shop.setLogoUrl(object.optString("logo_url"));
        shop.setCity(object.optString("city"));
        shop.setDescription(object.optString("description"));
        shop.setItemsCount(object.optInt("items_count"));
        return shop;
    }
}
