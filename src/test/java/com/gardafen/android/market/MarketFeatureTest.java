/*
 * Covers the market's features and chics pages and the feature detail screen, including
 * favouriting a feature and following its author. openFeature starts the detail with the feature
 * id as an extra. It waits for both the header title and at least one goods row, since both come
 * in the reply. Tests reopen the screen to read back what the server stored.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.fragment.MarketChicsFragment;
import com.gardafen.android.fragment.MarketFeaturesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M7-M11: the features and chics pages and the feature detail. */
public class MarketFeatureTest extends MarketTestBase {

	private static Activity openFeature(int id) {
		Intent intent = new Intent().putExtra("id", id);
		Activity detail = Robolectric.buildActivity(MarketFeatureDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.txt_title).getVisibility() == View.VISIBLE
				&& rowCount((ListView) detail.findViewById(R.id.list_view)) > 0);
		return detail;
	}

	/**
	 * The desc line starts with the fan count, as in 粉丝 1 · 浏览 121.
	 */
	private static String descOf(Activity detail) {
		return text(detail, R.id.txt_desc);
	}

	@Test
	public void featuresPageListsFeaturesAndOpensOne() {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		ListView list = (ListView) fragment(market, MarketFeaturesFragment.class).getView().findViewById(R.id.list_view);
		waitFor(() -> rowCount(list) == 2);
		// Order matters: 文房清供 comes first, so row 1 is 清代青花瓷专题, with id 201.
		assertTrue(rowsText(list).indexOf("文房清供") < rowsText(list).indexOf("清代青花瓷专题"));
		clickRow(list, 1);
		Intent intent = next(market, MarketFeatureDetailActivity.class);
		assertEquals(201, intent.getIntExtra("id", 0));
	}

	@Test
	public void chicsPageListsChicsAndOpensTheGoods() {
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		((android.support.v4.view.ViewPager) market.findViewById(R.id.view_pager)).setCurrentItem(2);
		ListView list = (ListView) fragment(market, MarketChicsFragment.class).getView().findViewById(R.id.list_view);
		waitFor(() -> rowCount(list) == 3);
		assertTrue(rowsText(list).contains("碗的发色很正，值得入手"));
		// The third chic row opens goods 1.
		clickRow(list, 2);
		Intent intent = next(market, MarketItemDetailActivity.class);
		assertEquals(1, intent.getIntExtra("id", 0));
	}

	@Test
	public void featureDetailShowsHeaderAndGoods() {
		Activity detail = openFeature(201);
		// Title, desc and author share one header view, read here through the title's parent.
		String header = visibleText((View) detail.findViewById(R.id.txt_title).getParent());
		assertTrue(header, header.contains("清代青花瓷专题") && header.contains("从青花碗到粉彩罐"));
		assertTrue(header, header.contains("粉丝 1 · 浏览 121"));
		assertTrue(header, header.contains("村馆"));
		ListView list = (ListView) detail.findViewById(R.id.list_view);
		assertEquals(2, rowCount(list));
		assertTrue(rowsText(list).contains("民国粉彩小罐"));
	}

	@Test
	public void favouriteChangesServerAndIcon() {
		signInAlice();
		Activity detail = openFeature(202);
		View favourite = detail.findViewById(R.id.btn_favourite);
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(favourite));
		favourite.performClick();
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_on);
		// Fans go from 0 to 1 on favourite and back to 0 on unfavourite, each read from a fresh
		// open.
		assertTrue(descOf(openFeature(202)).startsWith("粉丝 1"));
		assertEquals(R.drawable.btn_navigation_favourite_on, iconOf(openFeature(202).findViewById(R.id.btn_favourite)));
		favourite.performClick();
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_off);
		assertTrue(descOf(openFeature(202)).startsWith("粉丝 0"));
	}

	@Test
	public void favouriteWhenSignedOutShowsTheServerRefusal() {
		Activity detail = openFeature(202);
		detail.findViewById(R.id.btn_favourite).performClick();
		// While signed out the server refuses the favourite, and the icon stays off.
		waitFor(() -> "请先登录".equals(toast()));
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(detail.findViewById(R.id.btn_favourite)));
	}

	@Test
	public void followAuthorChangesServerAndIconAndAuthorOpensUser() {
		signIn("13800000004", "dave123");
		Activity detail = openFeature(202);
		View follow = detail.findViewById(R.id.btn_follow);
		assertEquals(R.drawable.icon_follow_off, iconOf(follow));
		follow.performClick();
		waitFor(() -> iconOf(follow) == R.drawable.icon_follow_on);
		assertEquals(R.drawable.icon_follow_on, iconOf(openFeature(202).findViewById(R.id.btn_follow)));

		detail.findViewById(R.id.layout_user).performClick();
		Intent intent = next(detail, UserDetailActivity.class);
		// Feature 202's author is user 10002. Opening that user must not finish the detail screen.
		assertEquals("10002", intent.getStringExtra("id"));
		assertFalse(detail.isFinishing());
	}
}
