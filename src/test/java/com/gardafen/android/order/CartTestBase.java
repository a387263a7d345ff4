package com.gardafen.android.order;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.AppTestBase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Shared helpers of the cart, order-confirm and pay tests (not a test itself); a tall screen shows whole lists. */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class CartTestBase extends AppTestBase {

	/** The screen started last, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The first visible TextView under root whose text is exactly text, or null. */
	static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until text shows under root, then returns its view. */
	static TextView waitForText(View root, String text) {
		waitFor(() -> findText(root, text) != null);
		return findText(root, text);
	}

	/** The list row (a child of the ListView) that holds the visible text. */
	static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The status of one of alice's orders, as the stand-in holds it. */
	String aliceOrderStatus(String tradeNo) throws Exception {
		return ((JSONObject) response("GET", "/api/v3/user/orders/" + tradeNo, "token-alice", null, null)).optString("status_key");
	}
}
