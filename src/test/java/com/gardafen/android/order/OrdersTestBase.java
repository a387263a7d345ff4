package com.gardafen.android.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.json.JSONObject;

/** Shared steps of the orders, order detail, order comment and refund tests (jobs O22-O37). */
public abstract class OrdersTestBase extends AppTestBase {

	/** Alice's seeded shop order (delivered, order item 1) and care order (finished, order item 2). */
	static final String SHOP_ORDER = "T20240520001";
	static final String CARE_ORDER = "T20240518001";

	/** Creates a pending order of one piece of SKU 51 (care, stock 10) for alice over HTTP; returns its trade number. */
	String createPendingOrder() throws Exception {
		return ((JSONObject) response("POST", "/api/v3/user/orders/create", "token-alice", "10001",
				"{\"item_id\":5,\"sku_id\":51,\"amount\":1,\"address_id\":1}")).getString("order_no");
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
	static View shownRow(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The next activity the screen started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
