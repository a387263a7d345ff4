// Stand-in for Gotye IM's com.gotye.api.GotyeMessage (the IM service can't be had; see GotyeAPI). Messages are
// made by the create* methods (sent by the logged-in user) or by GotyeAPI from the relay's poll (received).
package com.gotye.api;

public class GotyeMessage {

	private static long sLocalId = -1;

	long mId;

	long mDate;

	final GotyeUser mSender;

	final GotyeChatTarget mReceiver;

	final GotyeMessageType mType;

	final String mText;

	final GotyeMedia mMedia;

	GotyeMessage(GotyeUser sender, GotyeChatTarget receiver, GotyeMessageType type, String text, GotyeMedia media) {
		synchronized (GotyeMessage.class) {
			// Negative until the relay gives the message its id; -1 is left free for callers.
			mId = --sLocalId;
		}
		mDate = System.currentTimeMillis() / 1000;
		mSender = sender;
		mReceiver = receiver;
		mType = type;
		mText = text;
		mMedia = media;
	}

	static GotyeUser self() {
		GotyeUser user = GotyeAPI.getInstance().getLoginUser();
		return new GotyeUser(user == null ? null : user.getName());
	}

	public static GotyeMessage createTextMessage(GotyeUser receiver, String text) {
		return new GotyeMessage(self(), receiver, GotyeMessageType.GotyeMessageTypeText, text, null);
	}

	public static GotyeMessage createImageMessage(GotyeUser receiver, String imagePath) {
		return new GotyeMessage(self(), receiver, GotyeMessageType.GotyeMessageTypeImage, "", new GotyeMedia(imagePath, 0));
	}

	/** An empty text message for the target. */
	public static GotyeMessage createMessage(GotyeChatTarget target) {
		return new GotyeMessage(self(), target, GotyeMessageType.GotyeMessageTypeText, "", null);
	}

	public long getId() {
		return mId;
	}

	/** Seconds since the epoch. */
	public long getDate() {
		return mDate;
	}

	public GotyeUser getSender() {
		return mSender;
	}

	public GotyeMessageType getType() {
		return mType;
	}

	public String getText() {
		return mText;
	}

	public GotyeMedia getMedia() {
		return mMedia;
	}
}
