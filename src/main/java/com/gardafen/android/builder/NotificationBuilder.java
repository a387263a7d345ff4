/*
 * Copies the "time" and "body" fields of one JSON object into a Notification; absent keys become
 * empty strings rather than null.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Notification;

import org.json.JSONObject;

public class NotificationBuilder extends BaseBuilder<Notification>{
	
	@Override
	protected Notification onBuild(JSONObject object) {

		Notification notification=new Notification();
		notification.setTime(object.optString("time"));
		notification.setBody(object.optString("body"));

		return notification;
	}

}
