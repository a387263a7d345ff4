/*
 * Maps one photo's id, pixel size, data string and destroy marker onto PhotoAttribute.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.PhotoAttribute;

import org.json.JSONObject;

public class PhotoAttributeBuilder extends BaseBuilder<PhotoAttribute> {

    @Override
    protected PhotoAttribute onBuild(JSONObject object) {

        PhotoAttribute photoAttribute = new PhotoAttribute();

        photoAttribute.setId(object.optInt("id"));
        // The keys image_width and image_height feed setWidth and setHeight; a missing size reads
        // as 0.
        photoAttribute.setWidth(object.optInt("image_width"));
        photoAttribute.setHeight(object.optInt("image_height"));
        photoAttribute.setData(object.optString("data"));
        // The key is spelled with a leading underscore, "_destroy".
        photoAttribute.setDestroy(object.optString("_destroy"));

        return photoAttribute;
    }
}
