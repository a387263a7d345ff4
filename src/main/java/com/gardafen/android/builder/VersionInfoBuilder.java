/*
 * Reads update-check fields into a VersionInfo; the version string comes from key v, and a missing
 * is_updatable reads as false.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.VersionInfo;

import org.json.JSONObject;

public class VersionInfoBuilder extends BaseBuilder<VersionInfo> {
  @Override
  protected VersionInfo onBuild(JSONObject jsonObject) {
    VersionInfo versionInfo = new VersionInfo();
    versionInfo.setUpdatable(jsonObject.optBoolean("is_updatable"));
    versionInfo.setVersion(jsonObject.optString("v"));
    versionInfo.setBody(jsonObject.optString("body"));
    versionInfo.setLink(jsonObject.optString("link"));
    return versionInfo;
  }
}
