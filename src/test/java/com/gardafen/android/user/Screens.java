package com.gardafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers for the list screens of the user and search tests. */
public final class Screens {

	private Screens() {
	}

	/** The list's own adapter, without the load-more footer. */
	public static ListAdapter data(AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row as the list binds it. */
	public static View row(AbsListView list, int position) {
		return data(list).getView(position, null, list);
	}

	/** The text the user sees in every row, one row after another. */
	public static String rowsText(AbsListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < data(list).getCount(); i++) {
			text.append(AppTestBase.visibleText(row(list, i)));
		}
		return text.toString();
	}

	/** A tap on a row the list's OnItemClickListener handles. */
	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** Forgets the screens started so far (sign-in starts Main). */
	public static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			continue;
		}
	}

	/** The activity started next, checked to be of the given class. */
	public static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the footer's "load more" text, shown while the server has more pages. */
	public static void loadMore(AbsListView list) {
		View more = footer(list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
	}

	/** The load-more text in the list's footer. */
	public static View footer(AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.load_more_text_view);
	}

	/** A pull on the refresh layout, ending in the call the layout makes once pulled far enough. */
	public static void pull(SwipeRefreshLayout layout) throws Exception {
		Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
		field.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
	}

	/** A POST straight to the stand-in server as the given session (to set up data). */
	public static JSONObject post(String baseUrl, String path, String token, String uid, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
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

	/** Alice publishes a collection with one photo and the given tags. */
	public static void publishCollection(String baseUrl, String name, String tags) throws Exception {
		JSONObject photo = new JSONObject().put("data", "seed/avatar-alice.png").put("image_width", 10).put("image_height", 10);
		JSONObject form = new JSONObject().put("name", name).put("tag_list", tags)
				.put("photos_attributes", new org.json.JSONArray().put(photo));
		JSONObject reply = post(baseUrl, "/api/v3/collections/create", "token-alice", "10001", new JSONObject().put("collection", form));
		assertEquals(reply.toString(), true, reply.getBoolean("success"));
	}
}
