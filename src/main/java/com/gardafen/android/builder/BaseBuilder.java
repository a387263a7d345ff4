/*
 * Base for the builders, whose onBuild turns one JSON object into a T; when not overridden it
 * yields null.
 */
package com.gardafen.android.builder;

import org.json.JSONObject;

public class BaseBuilder<T> {
	
	protected T onBuild(JSONObject json) {
		return null;
	}

}
