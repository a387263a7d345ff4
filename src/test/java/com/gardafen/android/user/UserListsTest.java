/*
 * Robolectric tests for the user list screens. Each test builds a screen and waits for rows to
 * appear, using helpers from AppTestBase. It then checks the row count or the row text, taps a
 * row, and reads the "id" extra of the detail screen that next returns. Most screens get the user
 * id through an "id" extra. The contact and blocked screens get no extra; they run after
 * signInAlice instead. The single-slot Activity array lets open return the list while also handing
 * back the activity that holds it.
 */
package com.gardafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.UserBlockedActivity;
import com.gardafen.android.activity.UserChicsActivity;
import com.gardafen.android.activity.UserCollectionsActivity;
import com.gardafen.android.activity.UserContactActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.activity.UserFeaturesActivity;
import com.gardafen.android.activity.UserFollowersActivity;
import com.gardafen.android.activity.UserFollowingsActivity;
import com.gardafen.android.activity.UserGoodsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** U8-U15: a user's goods, collections, chics, features, followers and followings; contacts and blocked users. */
public class UserListsTest extends AppTestBase {

	/** Opens the screen for the user and returns its list once it shows rows. */
	private static AbsListView open(Class<? extends Activity> screen, String uid, int listId, Activity[] opened) {
		// setup() takes the activity through creation to a resumed, visible state, so the list
		// view exists before findViewById runs. The user id is passed as a String extra, while
		// detail screens are checked with getIntExtra or getStringExtra depending on the screen.
		Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", uid)).setup().get();
		opened[0] = activity;
		AbsListView list = activity.findViewById(listId);
		// The rows are not there yet when setup returns, so open only returns once at least one
		// row is counted. Callers that need an exact count must wait again.
		waitFor(() -> rowCount(list) > 0);
		return list;
	}

	/** The goods cell (two to a row) that shows the text. */
	static View goodsCell(AbsListView list, String text) {
		// A row is a ViewGroup of cells. The search goes row by row, then cell by cell, and
		// returns the first cell whose visible text contains the text.
		for (int i = 0; i < rowCount(list); i++) {
			ViewGroup row = (ViewGroup) row(list, i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (visibleText(row.getChildAt(j)).contains(text)) {
					return row.getChildAt(j);
				}
			}
		}
		// Throwing AssertionError makes a missing cell fail the test just as a failed assert
		// would.
		throw new AssertionError(text + " not shown");
	}

	@Test
	public void goodsListOpensTheGoods() {
		Activity[] screen = new Activity[1];
		AbsListView list = open(UserGoodsActivity.class, "10002", R.id.list_view, screen);
		// There are two rows here, and goodsCell picks the cell within them by its text rather
		// than by its position.
		assertEquals(2, rowCount(list));
		goodsCell(list, "紫檀笔筒").performClick();
		assertEquals(3, next(screen[0], MarketItemDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void collectionsGridLoadsMoreAndOpensACollection() throws Exception {
		// The grid shows 10 rows first and 12 after loadMore, so it holds one row beyond the 11
		// collections published here.
		for (int i = 1; i <= 11; i++) {
			publishCollection("旧藏" + i, "青花");
		}
		Activity[] screen = new Activity[1];
		AbsListView grid = open(UserCollectionsActivity.class, "10001", R.id.grid_view, screen);
		assertEquals(10, rowCount(grid));
		loadMore(grid);
		waitFor(() -> rowCount(grid) == 12);
		assertTrue(rowsText(grid).contains("祖传青花盘，求鉴定"));
		// Once every row is loaded, the footer is expected to be GONE.
		assertEquals(View.GONE, footer(grid).getVisibility());
		// Row 11 is the last of the 12 rows, and the screen it opens is expected to carry id 101.
		tapRow(grid, 11);
		assertEquals(101, next(screen[0], CollectionDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void chicsListOpensTheGoods() {
		Activity[] screen = new Activity[1];
		AbsListView list = open(UserChicsActivity.class, "10001", R.id.list_view, screen);
		assertTrue(rowsText(list).contains("碗的发色很正，值得入手"));
		row(list, 0).performClick();
		assertEquals(1, next(screen[0], MarketItemDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void featuresListOpensTheFeature() {
		Activity[] screen = new Activity[1];
		AbsListView list = open(UserFeaturesActivity.class, "10002", R.id.list_view, screen);
		assertTrue(rowsText(list).contains("文房清供"));
		row(list, 0).performClick();
		assertEquals(202, next(screen[0], MarketFeatureDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void followersListOpensTheFollower() {
		Activity[] screen = new Activity[1];
		AbsListView list = open(UserFollowersActivity.class, "10001", R.id.list_view, screen);
		assertEquals(1, rowCount(list));
		// The exact "路人甲\n" in the blocked test shows that rows are joined with a newline after
		// each one. So startsWith pins the name in the first row.
		assertTrue(rowsText(list).startsWith("墨古斋主人\n"));
		tapRow(list, 0);
		assertEquals("10002", next(screen[0], UserDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void followingsListOpensTheUser() {
		Activity[] screen = new Activity[1];
		AbsListView list = open(UserFollowingsActivity.class, "10001", R.id.list_view, screen);
		// open returns as soon as one row shows, so the test waits again for both rows.
		waitFor(() -> rowCount(list) == 2);
		String text = rowsText(list);
		assertTrue(text, text.contains("墨古斋主人") && text.contains("村馆"));
		tapRow(list, 1);
		String uid = next(screen[0], UserDetailActivity.class).getStringExtra("id");
		// Row order is not fixed, so the expected uid for row 1 depends on which name comes later
		// in the text. If 村馆 comes later, row 1 must open 10003; otherwise it must open 10002.
		assertTrue(uid, text.indexOf("村馆") > text.indexOf("墨古斋主人") ? "10003".equals(uid) : "10002".equals(uid));
	}

	@Test
	public void contactPickReturnsTheFriend() {
		signInAlice();
		Activity contact = Robolectric.buildActivity(UserContactActivity.class).setup().get();
		AbsListView list = contact.findViewById(R.id.list_view);
		waitFor(() -> rowCount(list) == 2);
		String text = rowsText(list);
		// This is the same order check: bob becomes the index of the row that shows 墨古斋主人.
		int bob = text.indexOf("墨古斋主人") < text.indexOf("村馆") ? 0 : 1;
		tapRow(list, bob);
		// Picking a contact starts no screen. Instead it finishes this one with RESULT_OK and puts
		// the friend's id and name in the result intent.
		assertTrue(contact.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
		assertEquals("10002", shadowOf(contact).getResultIntent().getStringExtra("id"));
		assertEquals("墨古斋主人", shadowOf(contact).getResultIntent().getStringExtra("name"));

		Activity again = Robolectric.buildActivity(UserContactActivity.class).setup().get();
		again.findViewById(R.id.btn_blocked).performClick();
		next(again, UserBlockedActivity.class);
	}

	@Test
	public void blockedListShowsBlockedUsersAndRowsDoNothing() {
		signInAlice();
		Activity blocked = Robolectric.buildActivity(UserBlockedActivity.class).setup().get();
		AbsListView list = blocked.findViewById(R.id.list_view);
		waitFor(() -> rowCount(list) > 0);
		assertEquals("路人甲\n", rowsText(list));
		// This runs before the tap, so the null from getNextStartedActivity only concerns whatever
		// the tap would start.
		clearStarted();
		tapRow(list, 0);
		assertNull(shadowOf(blocked).getNextStartedActivity());
	}
}
