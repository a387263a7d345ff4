/*
 * Maps one user profile JSON object onto User, covering identity, role flags, per-kind counters
 * and follow state; ShopDetailBuilder passes it the nested "user" object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.User;

import org.json.JSONObject;

public class UserBuilder extends BaseBuilder<User> {

    @Override
    protected User onBuild(JSONObject object) {
        User user=new User();
        user.setId(object.optInt("id"));
        user.setUid(object.optString("uid"));
        user.setName(object.optString("name"));
        user.setAvatar(object.optString("avatar"));
        user.setBio(object.optString("bio"));
        // The role flags are independent booleans, each false when its key is missing, so one user
        // can be shop owner, merchant and buyer at once.
        user.setShopOwner(object.optBoolean("is_shop_owner"));
        user.setMerchant(object.optBoolean("is_merchant"));
        user.setBuyer(object.optBoolean("is_buyer"));
        user.setSelf(object.optBoolean("is_self"));
        user.setCollectionsCount(object.optInt("collections_count"));
        user.setItemsCount(object.optInt("items_count"));
        user.setFollowersCount(object.optInt("followers_count"));
        user.setFollowingsCount(object.optInt("followings_count"));
        user.setChicsCount(object.optInt("chics_count"));
        user.setFeaturesCount(object.optInt("features_count"));
        user.setOrdersCount(object.optInt("orders_count"));
        // The key is "favs_count", although the setter is setFavoritesCount.
        user.setFavoritesCount(object.optInt("favs_count"));
        user.setCartItemsCount(object.optInt("cart_items_count"));
        // follow_state is read as a plain int, and a missing key gives 0.
        user.setFollowState(object.optInt("follow_state"));
        return user;
    }
}
