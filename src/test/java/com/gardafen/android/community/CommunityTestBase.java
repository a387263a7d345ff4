package com.gardafen.android.community;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.DeviceMediaStore;

import org.json.JSONObject;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Helpers shared by the community tests (collections, comments, favourites). */
public abstract class CommunityTestBase extends AppTestBase {

	/** The device's media provider, which the framework asks to scan a camera intent's file output before the camera starts. */
	protected DeviceMediaStore media;

	@Before
	public void installDeviceMedia() {
		media = DeviceMediaStore.install();
	}

	/** Lets the screen lay itself out (layout passes run on the next frames). */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Writes a small real JPEG, as a camera or the gallery would hold it. */
	protected static File writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Bob (user 2) publishes a collection with a seeded photo; returns its id. */
	protected int bobPublishes(String name, String tags) throws Exception {
		JSONObject photo = new JSONObject().put("data", "seed/col102-1.png").put("image_width", 800).put("image_height", 600);
		JSONObject collection = new JSONObject().put("name", name).put("tag_list", tags)
				.put("photos_attributes", new org.json.JSONArray().put(photo));
		JSONObject reply = call("POST", "/api/v3/collections/create", "token-bob", "10002",
				new JSONObject().put("collection", collection));
		return reply.getJSONObject("response").getInt("id");
	}
}
