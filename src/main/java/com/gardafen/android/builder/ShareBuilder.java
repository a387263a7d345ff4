/*
 * Reads the image, title, description and url used for sharing into a Share; ShopDetailBuilder
 * supplies the nested "share" object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Share;

import org.json.JSONObject;

public class ShareBuilder extends BaseBuilder<Share> {

    @Override
    protected Share onBuild(JSONObject object) {

        Share share = new Share();

        share.setImage(object.optString("image"));
        share.setTitle(object.optString("title"));
        // The key "desc" feeds setDesc, and absent keys give empty strings.
        share.setDesc(object.optString("desc"));
        share.setUrl(object.optString("url"));

        return share;
    }
}
