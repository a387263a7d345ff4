package com.gardafen.android.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared steps of the orders, order detail, order comment and refund tests (jobs O22-O37). */
public abstract class OrdersTestBase extends AppTestBase {

	/** Alice's seeded shop order (delivered, order item 1) and care order (finished, order item 2). */
	static final String SHOP_ORDER = "T20240520001";
	static final String CARE_ORDER = "T20240518001";

	/** Creates a pending order of one piece of SKU 51 (care, stock 10) for alice over HTTP; returns its trade number. */
	String createPendingOrder() throws Exception {
		String reply = post("/api/v3/user/orders/create", "{\"item_id\":5,\"sku_id\":51,\"amount\":1,\"address_id\":1}");
		return new JSONObject(reply).getJSONObject("response").getString("order_no");
	}

	/** A POST as alice's app sends it; fails unless the server answers success. */
	String post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("Http-X-User-Access-Token", "token-alice");
		c.setRequestProperty("Http-X-User-Access-Login", "10001");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!reply.contains("\"success\":true")) {
			throw new AssertionError(reply);
		}
		return reply;
	}

	/** Runs the pull-to-refresh listener of the layout, as a pull gesture does. */
	static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** The list of the orders page whose fragment has the given status. */
	static ListView ordersList(FragmentActivity activity, String status) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (status.equals(f.getArguments().getString("status")) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.list_view);
			}
		}
		return null;
	}

	/** Number of data rows the list shows (the load-more footer left out). */
	static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row view at the position, laid out as the list shows it. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Presses the positive button of the latest confirm dialog. */
	static void confirmLatestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The class name of the next activity the screen started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String target(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
