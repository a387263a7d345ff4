/*
 * Flattens a province, a city and a district into one RegionInfo, each level stored as an id and
 * name pair.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.RegionInfo;

import org.json.JSONObject;

public class RegionInfoBuilder extends BaseBuilder<RegionInfo> {

    @Override
    protected RegionInfo onBuild(JSONObject object) {

        RegionInfo region = new RegionInfo();

        // Each id is read by optInt, so an absent level yields id 0 together with an empty name.
        region.setProvinceId(object.optInt("province_id"));
        region.setProvinceName(object.optString("province_name"));
        region.setCityId(object.optInt("city_id"));
        region.setCityName(object.optString("city_name"));
        region.setDistrictId(object.optInt("district_id"));
        region.setDistrictName(object.optString("district_name"));

        return region;
    }
}
