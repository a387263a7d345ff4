// Stand-in for Gotye IM's com.gotye.api.GotyeChatTarget (the IM service can't be had; see GotyeAPI).
package com.gotye.api;

public class GotyeChatTarget {

	private final String mName;

	private final GotyeChatTargetType mType;

	String mInfo = "";

	GotyeChatTarget(String name, GotyeChatTargetType type) {
		mName = name;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public String getInfo() {
		return mInfo;
	}

	public GotyeChatTargetType getType() {
		return mType;
	}
}
