package com.gardafen.android.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.gardafen.android.AppTestBase;

/** Helpers shared by the market tests. */
public abstract class MarketTestBase extends AppTestBase {

	/** The data rows of a list, without its header and footer views. */
	protected static Adapter rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int rowCount(AdapterView<?> list) {
		return rows(list).getCount();
	}

	/** Taps data row pos as a user does (the adapters put their click listener on the row view). */
	protected static void tapRow(AdapterView<?> list, int pos) {
		rows(list).getView(pos, null, list).performClick();
	}

	/** Taps goods cell index of a two-column goods grid (GoodsAdapter). */
	protected static void tapCell(AdapterView<?> list, int index) {
		((android.view.ViewGroup) rows(list).getView(index / 2, null, list)).getChildAt(index % 2).performClick();
	}

	/** The number of goods a two-column goods grid (GoodsAdapter) shows. */
	protected static int goodsCount(AdapterView<?> list) {
		int count = 0;
		for (int i = 0; i < rowCount(list); i++) {
			android.view.ViewGroup row = (android.view.ViewGroup) rows(list).getView(i, null, list);
			for (int j = 0; j < row.getChildCount(); j++) {
				count += row.getChildAt(j).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
			}
		}
		return count;
	}

	/** The visible text of every data row, one row after another. */
	protected static String listText(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rowCount(list); i++) {
			sb.append(visibleText(rows(list).getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The list header that holds the view with the given id (its ids repeat in the rows). */
	protected static android.view.View header(Activity activity, int uniqueId) {
		android.view.View view = activity.findViewById(uniqueId);
		while (view.getParent() instanceof android.view.View && !(view.getParent() instanceof AdapterView)) {
			view = (android.view.View) view.getParent();
		}
		return view;
	}

	/** The drawable resource an ImageView shows. */
	protected static int iconOf(android.view.View view) {
		return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** The class name of the next screen the activity started. */
	protected static String nextScreen(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}
}
