// Stand-in for Gotye IM's com.gotye.api.GotyeMessageType (the IM service can't be had; see GotyeAPI).
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio
}
