/*
 * Reads one property option's id, attributes, price, stock and cover.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Property;

import org.json.JSONObject;

public class PropertyBuilder extends BaseBuilder<Property> {

    @Override
    protected Property onBuild(JSONObject object) {

        Property property=new Property();

        property.setId(object.optInt("id"));
        // The nested "attributes" object goes through BuilderUnit.buildString rather than through
        // a builder class.
        property.setAttributes(BuilderUnit.buildString(object.optJSONObject("attributes")));
        // Price is a double, so a missing price gives NaN, not 0.
        property.setPrice(object.optDouble("price"));
        property.setStock(object.optInt("stock"));
        property.setCover(object.optString("cover"));

        return property;
    }
}
