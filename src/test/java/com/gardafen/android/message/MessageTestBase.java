package com.gardafen.android.message;

import static org.robolectric.Shadows.shadowOf;

import com.gardafen.android.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Plays the other side of a chat through the stand-in's Gotye relay, as a second account would. */
abstract class MessageTestBase extends AppTestBase {

	static final String ALICE = "10001";
	static final String BOB = "10002";

	/** Signs alice in, and forgets the screens signing in started. */
	protected static void signInAliceHere() {
		signInAlice();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drained
		}
	}

	/** Bob sends alice a text message through the relay. */
	protected void bobSays(String text) throws Exception {
		call("POST", "/im/send", new JSONObject().put("from", BOB).put("to", ALICE).put("type", "text").put("text", text), null);
	}

	/** Bob sends alice an image or voice message (type "image" or "audio") holding the bytes. */
	protected void bobSends(String type, byte[] media, int duration) throws Exception {
		call("POST", "/im/send", new JSONObject().put("from", BOB).put("to", ALICE).put("type", type)
				.put("media", Base64.getEncoder().encodeToString(media)).put("duration", duration), null);
	}

	/** A small real PNG, as the stand-in serves for a seed image. */
	protected byte[] png() throws Exception {
		try (InputStream in = new URL(server.getBaseUrl() + "/files/seed/photo.png").openStream()) {
			return in.readAllBytes();
		}
	}

	/** Writes a small real PNG into a file of the app's cache. */
	protected File pngFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), png());
		return file;
	}

	/** Every message the relay holds for the user, oldest first. */
	protected JSONArray inbox(String user) throws Exception {
		return call("GET", "/im/poll?user=" + user + "&after=0", null, null).getJSONObject("response").getJSONArray("entries");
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

	/** Calls the stand-in server; token signs the call in as that user. */
	protected JSONObject call(String method, String path, JSONObject body, String[] token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Http-X-User-Access-Token", token[0]);
			connection.setRequestProperty("Http-X-User-Access-Login", token[1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(out.toString("UTF-8"));
		}
	}
}
