// Stand-in for Gotye IM's com.gotye.api.GotyeDelegate (the IM service can't be had; see GotyeAPI): the
// callbacks GotyeAPI reports to its listeners, always on the main thread. code 0 means success.
package com.gotye.api;

public class GotyeDelegate {

	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
	}

	public void onPlayStop(int code) {
	}

	public void onGetUserDetail(int code, GotyeUser user) {
	}
}
