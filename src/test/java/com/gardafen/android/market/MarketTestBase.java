package com.gardafen.android.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.robolectric.Robolectric;

/** Helpers shared by the market tests. */
public abstract class MarketTestBase extends AppTestBase {

	/** Opens a goods detail screen (item, care or market collection) and waits for its bottom bar and related goods. */
	protected static Activity open(Class<? extends Activity> type, int id) {
		Activity detail = Robolectric.buildActivity(type, new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE
				&& goodsCount((ListView) detail.findViewById(R.id.list_view)) > 0);
		return detail;
	}

	/** Taps data row pos as a user does (the adapters put their click listener on the row view). */
	protected static void clickRow(AdapterView<?> list, int pos) {
		row(list, pos).performClick();
	}

	/** Taps goods cell index of a two-column goods grid (GoodsAdapter). */
	protected static void tapCell(AdapterView<?> list, int index) {
		((ViewGroup) row(list, index / 2)).getChildAt(index % 2).performClick();
	}

	/** The number of goods a two-column goods grid (GoodsAdapter) shows. */
	protected static int goodsCount(AdapterView<?> list) {
		int count = 0;
		for (int i = 0; i < rowCount(list); i++) {
			ViewGroup row = (ViewGroup) row(list, i);
			for (int j = 0; j < row.getChildCount(); j++) {
				count += row.getChildAt(j).getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		return count;
	}

	/** The list header that holds the view with the given id (its ids repeat in the rows). */
	protected static View header(Activity activity, int uniqueId) {
		View view = activity.findViewById(uniqueId);
		while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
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
