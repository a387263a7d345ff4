/*
 * Assembles a shop page from the nested "shop", "user", "share" and "page" objects plus the goods
 * listed in the "entries" array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.ShopDetail;

import org.json.JSONObject;

public class ShopDetailBuilder extends BaseBuilder<ShopDetail> {

    @Override
    protected ShopDetail onBuild(JSONObject object) {

        ShopDetail shop = new ShopDetail();

        shop.setShop(BuilderUnit.build(ShopBuilder.class, object.optJSONObject("shop")));
        shop.setUser(BuilderUnit.build(UserBuilder.class, object.optJSONObject("user")));
        shop.setShare(BuilderUnit.build(ShareBuilder.class, object.optJSONObject("share")));
        shop.setPage(BuilderUnit.build(PageBuilder.class, object.optJSONObject("page")));
        // Goods entries go through GoodsItemBuilder, the same builder MarketTrendBuilder uses for
        // "item" trends.
        shop.setGoodsList(BuilderUnit.build(GoodsItemBuilder.class, object.optJSONArray("entries")));

        return shop;
    }
}
