package com.gardafen.android.builder;

import com.gardafen.android.api.OrderCounts;
import com.gardafen.android.api.Share;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.api.UserDetail;

import org.json.JSONObject;

/**
 * Builds a UserDetail from a user object whose user fields sit at the top level and whose shop,
 * share and order counts sit under nested keys.
 */
public class UserDetailBuilder extends BaseBuilder<UserDetail> {
  @Override
  protected UserDetail onBuild(JSONObject jsonObject) {
    UserDetail userDetail = new UserDetail();
    // The whole object goes to UserBuilder because the user fields are not wrapped in their own
    // key.
    userDetail.setUser((User) BuilderUnit.build(UserBuilder.class, jsonObject));
    userDetail.setShop((Shop) BuilderUnit.build(ShopBuilder.class, jsonObject.optJSONObject("shop")));
    userDetail.setShare((Share) BuilderUnit.build(ShareBuilder.class, jsonObject.optJSONObject("share")));
    userDetail.setOrderCounts((OrderCounts) BuilderUnit.build(OrderCountsBuilder.class, jsonObject.optJSONObject("order_counts")));
    return userDetail;
  }
}
