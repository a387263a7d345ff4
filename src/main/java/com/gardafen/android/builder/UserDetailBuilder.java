/*
 * Assembles a UserDetail: user fields come from the top-level object itself, while shop, share and
 * order counts come from nested objects, which optJSONObject returns as null when absent or not
 * objects.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.UserDetail;

import org.json.JSONObject;

public class UserDetailBuilder extends BaseBuilder<UserDetail> {
  @Override
  protected UserDetail onBuild(JSONObject jsonObject) {
    UserDetail userDetail = new UserDetail();
    userDetail.setUser(BuilderUnit.build(UserBuilder.class, jsonObject));
    userDetail.setShop(BuilderUnit.build(ShopBuilder.class, jsonObject.optJSONObject("shop")));
    userDetail.setShare(BuilderUnit.build(ShareBuilder.class, jsonObject.optJSONObject("share")));
    userDetail.setOrderCounts(BuilderUnit.build(OrderCountsBuilder.class, jsonObject.optJSONObject("order_counts")));
    return userDetail;
  }
}
