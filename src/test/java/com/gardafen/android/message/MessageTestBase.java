package com.gardafen.android.message;

import com.gardafen.android.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/** Plays the other side of a chat through the stand-in's Gotye relay, as a second account would. */
abstract class MessageTestBase extends AppTestBase {

	static final String ALICE = "10001";
	static final String BOB = "10002";

	/** Bob sends alice a text message through the relay. */
	protected void bobSays(String text) throws Exception {
		call("POST", "/im/send", null, null, new JSONObject().put("from", BOB).put("to", ALICE).put("type", "text").put("text", text));
	}

	/** Bob sends alice an image or voice message (type "image" or "audio") holding the bytes. */
	protected void bobSends(String type, byte[] media, int duration) throws Exception {
		call("POST", "/im/send", null, null, new JSONObject().put("from", BOB).put("to", ALICE).put("type", type)
				.put("media", Base64.getEncoder().encodeToString(media)).put("duration", duration));
	}

	/** A small real PNG, as the stand-in serves for a seed image. */
	protected byte[] png() throws Exception {
		return download("/files/seed/photo.png");
	}

	/** Every message the relay holds for the user, oldest first. */
	protected JSONArray inbox(String user) throws Exception {
		return call("GET", "/im/poll?user=" + user + "&after=0", null, null, null).getJSONObject("response").getJSONArray("entries");
	}

	/** The last message the relay holds for bob, waiting until there is one. */
	protected JSONObject lastToBob(int count) throws Exception {
		final JSONArray[] entries = new JSONArray[1];
		waitFor(() -> {
			try {
				entries[0] = inbox(BOB);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return entries[0].length() >= count;
		});
		return entries[0].getJSONObject(entries[0].length() - 1);
	}
}
