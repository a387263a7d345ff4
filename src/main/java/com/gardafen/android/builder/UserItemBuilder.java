/*
 * Builds a UserItem from the user fields at the top level plus the array under collections, which
 * optJSONArray returns as null when that key is absent or not an array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.UserItem;

import org.json.JSONObject;

public class UserItemBuilder extends BaseBuilder<UserItem> {
  @Override
  protected UserItem onBuild(JSONObject jsonObject) {
    UserItem userItem = new UserItem();
    userItem.setUser(BuilderUnit.build(UserBuilder.class, jsonObject));
    userItem.setCollections(BuilderUnit.build(CollectionPhotoBuilder.class, jsonObject.optJSONArray("collections")));
    return userItem;
  }
}
