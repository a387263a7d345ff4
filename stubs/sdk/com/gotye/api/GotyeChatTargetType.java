// Stand-in for Gotye IM's com.gotye.api.GotyeChatTargetType (the IM service can't be had; see GotyeAPI).
package com.gotye.api;

public enum GotyeChatTargetType {
	GotyeChatTargetTypeUser, GotyeChatTargetTypeGroup
}
