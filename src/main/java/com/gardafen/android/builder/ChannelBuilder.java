/*
 * Maps one channel JSON object onto a Channel: the channel key and title as strings, and hits as
 * an int that defaults to 0.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Channel;

import org.json.JSONObject;

public class ChannelBuilder extends BaseBuilder<Channel> {
	
	@Override
	protected Channel onBuild(JSONObject json) {
		Channel item = new Channel();
		item.setChannel(json.optString("channel"));
		item.setTitle(json.optString("title"));
		item.setHits(json.optInt("hits"));
		return item;
	}
	
}
