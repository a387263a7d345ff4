package com.gardafen.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gardafen.android.AppTestBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Small shared steps for the start and account tests (S1-S31). */
public abstract class AccountTestBase extends AppTestBase {

	/** Signs alice in through the login screen and forgets the screens it started. */
	protected static void aliceSignedIn() {
		signInAlice();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Answers the last alert with its positive button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The class name of the screen the activity started last (and takes it off the list). */
	protected static String nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the last plain alert shown (the code's own checks). */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Clicks the view, then waits for the toast that the request's answer shows; returns its text. */
	protected static String clickForToast(Activity activity, int id) {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return toast();
	}

	/** A GET on the stand-in as alice; returns the reply's "response". */
	protected JSONObject getAsAlice(String path) throws Exception {
		return new JSONObject(new String(fetch(path, true), StandardCharsets.UTF_8)).getJSONObject("response");
	}

	protected byte[] fetch(String path, boolean asAlice) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : server.getBaseUrl() + path)
				.openConnection();
		if (asAlice) {
			connection.setRequestProperty("Http-X-User-Access-Token", "token-alice");
			connection.setRequestProperty("Http-X-User-Access-Login", "10001");
		}
		if (connection.getResponseCode() != 200) {
			throw new AssertionError("HTTP " + connection.getResponseCode() + " for " + path);
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** The stand-in's rows of a table that no API reads back (read from its store). */
	@SuppressWarnings("unchecked")
	protected List<JSONObject> table(String name) throws Exception {
		Field storeField = server.getClass().getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(server);
		Field tables = store.getClass().getDeclaredField("tables");
		tables.setAccessible(true);
		synchronized (store) {
			return (List<JSONObject>) ((Map<String, List<JSONObject>>) tables.get(store)).get(name);
		}
	}
}
