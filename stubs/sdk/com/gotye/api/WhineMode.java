// Stand-in for Gotye IM's com.gotye.api.WhineMode, the voice-change mode of startTalk (see GotyeAPI).
package com.gotye.api;

public enum WhineMode {
	DEFAULT
}
