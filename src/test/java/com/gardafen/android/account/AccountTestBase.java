package com.gardafen.android.account;

import android.app.Activity;
import android.widget.EditText;

import com.gardafen.android.AppTestBase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Small shared steps for the start and account tests (S1-S31). */
public abstract class AccountTestBase extends AppTestBase {

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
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
		return (JSONObject) response("GET", path, "token-alice", "10001", null);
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
