/*
 * Maps one advert JSON object onto an Advert, copying the target id, target type and image as
 * strings, each empty when its key is absent.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Advert;

import org.json.JSONObject;

public class AdvertBuilder extends BaseBuilder<Advert> {

	@Override
	protected Advert onBuild(JSONObject json) {
		Advert advert = new Advert();
		advert.setTargetId(json.optString("target_id"));
		advert.setTargetType(json.optString("target_type"));
		advert.setImage(json.optString("image"));
		return advert;
	}

}
