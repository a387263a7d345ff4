/*
 * Reads a region's numeric id and name; a missing id reads as 0 and a missing name as an empty
 * string.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Region;

import org.json.JSONObject;

public class RegionBuilder extends BaseBuilder<Region> {

    @Override
    protected Region onBuild(JSONObject object) {

        Region region = new Region();

        region.setId(object.optInt("id"));
        region.setName(object.optString("name"));

        return region;
    }
}
