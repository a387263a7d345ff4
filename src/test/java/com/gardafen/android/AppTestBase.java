package com.gardafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.gardafen.android.activity.LoginActivity;
import com.gardafen.android.base.GardaFenApplication;

import com.gardafen.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Starts the stand-in API server on a free port of 127.0.0.1 for each test and points the app's
 * host setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("gardafen.api_host", server.getBaseUrl());
	}

	@After
	public void stopServer() throws Exception {
		// Requests still queued finish against this test's server, so none reaches the next test.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(15, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
	}

	/** Signs in through LoginActivity as a user does; returns once the app holds the session. */
	protected static void signIn(String account, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_account)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> GardaFenApplication.getConfigManager().isLogined());
	}

	/** The seeded user alice (uid 10001). */
	protected static void signInAlice() {
		signIn("13800000001", "alice123");
	}

	/** Runs the main looper until the condition holds (requests run on AsyncTask threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of every visible TextView (buttons and edit fields too) under the view, one a line. */
	public static String visibleText(View view) {
		StringBuilder sb = new StringBuilder();
		collectText(view, sb);
		return sb.toString();
	}

	private static void collectText(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), sb);
			}
		}
	}

	protected static String screenText(Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}

	// ---- Shared steps of the job tests

	/** Signs alice in and forgets the screens signing in started. */
	protected static void aliceSignedIn() {
		signInAlice();
		clearStarted();
	}

	/** Forgets the screens started so far (sign-in starts Main). */
	protected static void clearStarted() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Opens the screen that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity started, checked to be of the given class. */
	protected static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** The class name of the screen the activity started last (and takes it off the list), or null. */
	protected static String nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	protected static void returnResult(Activity from, Activity to, Intent started) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	protected static int iconOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the last plain alert shown (the code's own checks). */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Answers the last alert with its positive button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view of the dialog shown last. */
	protected static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Whether the app has sent a broadcast with the action. */
	protected static boolean broadcast(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	/** Taps the row with the name on a regions screen once its list has loaded. */
	protected static void tapRegion(Activity regions, String name) {
		waitFor(() -> screenText(regions).contains(name));
		ListView list = (ListView) regions.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleText(list.getChildAt(i)).equals(name + "\n")) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** The data rows of a list or grid, without its header and footer views. */
	protected static Adapter data(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int rowCount(AdapterView<?> list) {
		return data(list).getCount();
	}

	/** A data row as the list binds it. */
	protected static View row(AdapterView<?> list, int position) {
		return data(list).getView(position, null, list);
	}

	/** The visible text of every data row, one row after another. */
	protected static String rowsText(AdapterView<?> list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rowCount(list); i++) {
			text.append(visibleText(row(list, i)));
		}
		return text.toString();
	}

	/** A tap on a row that the list's OnItemClickListener handles. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The load-more text in the list's footer, shown while the server has more pages. */
	protected static View footer(AdapterView<?> list) {
		Adapter all = list.getAdapter();
		return all.getView(all.getCount() - 1, null, list).findViewById(R.id.load_more_text_view);
	}

	/** Taps the list's "load more" footer, as a user does once scrolled to the end. */
	protected static void loadMore(AdapterView<?> list) {
		View more = footer(list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
	}

	/** A pull on the refresh layout: it shows refreshing and calls its listener, as a pull gesture does. */
	protected static void pull(SwipeRefreshLayout layout) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/**
	 * Answers the camera that the activity started for a result with a small real JPEG, written where the app asked
	 * (through the device's media store, DeviceMediaStore); returns the camera's start.
	 */
	protected static IntentForResult answerCamera(Activity activity) throws Exception {
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out));
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return camera;
	}

	/**
	 * A plain call to the stand-in, as the seeded user of the token (null: none) and login uid (null: none) would make
	 * it; body is JSON (text or object) or null. Returns the whole reply.
	 */
	protected JSONObject call(String method, String path, String token, String uid, Object body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Http-X-User-Access-Token", token);
		}
		if (uid != null) {
			connection.setRequestProperty("Http-X-User-Access-Login", uid);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The call above, checked to succeed; returns the reply's "response". */
	protected Object response(String method, String path, String token, String uid, Object body) throws Exception {
		JSONObject reply = call(method, path, token, uid, body);
		assertTrue(reply.toString(), reply.optBoolean("success"));
		return reply.opt("response");
	}

	/** Alice publishes a collection with one photo and the given tags. */
	protected void publishCollection(String name, String tags) throws Exception {
		JSONObject photo = new JSONObject().put("data", "seed/avatar-alice.png").put("image_width", 10).put("image_height", 10);
		JSONObject form = new JSONObject().put("name", name).put("tag_list", tags)
				.put("photos_attributes", new JSONArray().put(photo));
		response("POST", "/api/v3/collections/create", "token-alice", "10001", new JSONObject().put("collection", form));
	}

	/** The bytes the stand-in serves at the path (or a full URL of it); fails unless it answers 200. */
	protected byte[] download(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : server.getBaseUrl() + path)
				.openConnection();
		assertEquals("HTTP status for " + path, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Writes a small real PNG (the stand-in's seed image of the same name) to the path under the app's cache. */
	protected File seedPhoto(String path) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), download("/files/seed/" + file.getName()));
		return file;
	}
}
