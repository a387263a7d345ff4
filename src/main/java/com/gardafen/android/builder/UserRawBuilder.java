/*
 * Copies a user profile from JSON into a UserRaw, with region info built from its nested object;
 * missing keys do not throw, since optInt gives 0 and optString an empty string.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.UserRaw;

import org.json.JSONObject;

public class UserRawBuilder extends BaseBuilder<UserRaw> {
  @Override
  protected UserRaw onBuild(JSONObject jsonObject) {
    UserRaw userRaw = new UserRaw();
    userRaw.setId(jsonObject.optInt("id"));
    userRaw.setBio(jsonObject.optString("bio"));
    userRaw.setName(jsonObject.optString("name"));
    userRaw.setEmail(jsonObject.optString("email"));
    userRaw.setMobilePhone(jsonObject.optString("mobile_phone"));
    userRaw.setGender(jsonObject.optString("gender"));
    userRaw.setAvatar(jsonObject.optString("avatar"));
    userRaw.setRegionInfo(BuilderUnit.build(RegionInfoBuilder.class, jsonObject.optJSONObject("region_info")));
    return userRaw;
  }
}
