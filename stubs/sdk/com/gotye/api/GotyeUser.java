// Stand-in for Gotye IM's com.gotye.api.GotyeUser (the IM service can't be had; see GotyeAPI). The name is
// the app's user id; nickname and info (the avatar URL) come from the relay's /im/user.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {

	private String mNickname = "";

	public GotyeUser(String name) {
		super(name, GotyeChatTargetType.GotyeChatTargetTypeUser);
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		mNickname = nickname;
	}

	public void setInfo(String info) {
		mInfo = info;
	}
}
