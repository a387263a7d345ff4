package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Helpers shared by the community tests (collections, comments, favourites). */
public abstract class CommunityTestBase extends AppTestBase {

	/**
	 * Stand-in for the device's media provider, which the framework asks to scan a camera intent's
	 * file output before the camera starts: the file stays where the app chose it.
	 */
	public static class DeviceMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void installDeviceMedia() {
		Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
	}

	/** Answers the camera the activity started with a real photo at the path the app chose; returns the path. */
	protected static String answerCamera(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 40, 30);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		return output.getPath();
	}

	/** The data rows of a list or grid, without its header and footer views. */
	protected static Adapter rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int rowCount(AdapterView<?> list) {
		return rows(list).getCount();
	}

	/** Taps the list's "load more" footer, as a user does once scrolled to the end. */
	protected static void tapLoadMore(AdapterView<?> list) {
		Adapter all = list.getAdapter();
		View footer = all.getView(all.getCount() - 1, null, list);
		View more = footer.findViewById(R.id.load_more_text_view);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
	}

	/** Lets the screen lay itself out (layout passes run on the next frames). */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The next screen the activity started, checked to be of the given class. */
	protected static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a view of the dialog shown last. */
	protected static void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** Writes a small real JPEG, as a camera or the gallery would hold it. */
	protected static File writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Arranges data on the stand-in by a plain API call as the given seeded user (token, uid). */
	protected JSONObject api(String path, String token, String uid, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Http-X-User-Access-Token", token);
		connection.setRequestProperty("Http-X-User-Access-Login", uid);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Bob (user 2) publishes a collection with a seeded photo; returns its id. */
	protected int bobPublishes(String name, String tags) throws Exception {
		JSONObject photo = new JSONObject().put("data", "seed/col102-1.png").put("image_width", 800).put("image_height", 600);
		JSONObject collection = new JSONObject().put("name", name).put("tag_list", tags)
				.put("photos_attributes", new org.json.JSONArray().put(photo));
		JSONObject reply = api("/api/v3/collections/create", "token-bob", "10002", new JSONObject().put("collection", collection));
		return reply.getJSONObject("response").getInt("id");
	}
}
