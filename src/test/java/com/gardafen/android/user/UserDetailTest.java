/*
 * Opens a user's page by an "id" extra and waits for the share button as the sign that it has
 * loaded. tab taps a segment, waits until the fragment with that tag is attached and has a view,
 * then waits for its list to fill. Tests cover another user who owns a shop, following and
 * unfollowing, message, shop and share, the signed-in user's own page, and an id the server does
 * not know.
 */
package com.gardafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.UserChicsActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.activity.UserFeaturesActivity;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.widget.SegmentBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** U5-U7: a user's page, its tabs, follow, message and shop; the tab lists of U8, U9, U12, U13. */
public class UserDetailTest extends AppTestBase {

	/**
	 * Package-private and static, so other classes in this package can open a user page the same
	 * way.
	 */
	static FragmentActivity open(String uid) {
		Intent intent = new Intent().putExtra("id", uid);
		FragmentActivity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps the segment and returns the list of the tab it shows, once loaded. */
	private static AbsListView tab(FragmentActivity detail, int index, String tag, int listId) {
		((SegmentBar) detail.findViewById(R.id.segment_bar)).getChildAt(index).performClick();
		// The fragment is added asynchronously, and its view comes later than the fragment itself,
		// so both must be present before the list can be looked up.
		waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& detail.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		AbsListView list = detail.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
		// Waits for at least one row, so a tab whose list stays empty times out here.
		waitFor(() -> rowCount(list) > 0);
		return list;
	}

	@Test
	public void openShowsUserShopCountsAndTabs() {
		signInAlice();
		FragmentActivity detail = open("10002");
		assertEquals("墨古斋主人", text(detail, R.id.txt_user_name));
		assertEquals("墨古斋", text(detail, R.id.txt_shop_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_shop).getVisibility());
		assertEquals("4", text(detail, R.id.txt_items_count));
		assertEquals("1", text(detail, R.id.txt_followers_count));
		SegmentBar segments = detail.findViewById(R.id.segment_bar);
		assertEquals(View.VISIBLE, segments.getChildAt(UserDetailActivity.TAB_GOODS).getVisibility());

		// Segment order is 0 goods, 1 collections (a grid), 2 followings, 3 followers; going from
		// 1 back to 0 checks that switching tabs reloads the right fragment.
		AbsListView collections = tab(detail, 1, "COLLECTIONS", R.id.grid_view);
		assertTrue(rowsText(collections), rowsText(collections).contains("新收的紫檀镇纸"));
		AbsListView goods = tab(detail, 0, "GOODS", R.id.list_view);
		assertTrue(rowsText(goods).contains("紫檀笔筒"));
		AbsListView followings = tab(detail, 2, "FOLLOWINGS", R.id.list_view);
		assertTrue(rowsText(followings).startsWith("艾丽丝\n"));
		tapRow(followings, 0);
		assertEquals("10001", next(detail, UserDetailActivity.class).getStringExtra("id"));
		AbsListView followers = tab(detail, 3, "FOLLOWERS", R.id.list_view);
		assertTrue(rowsText(followers).startsWith("艾丽丝\n"));
		// The bar reports the last tab tapped, here 3.
		assertEquals(3, segments.getCurrentTab());
	}

	@Test
	public void followThenUnfollow() {
		signInAlice();
		FragmentActivity detail = open("10004");
		Button follow = detail.findViewById(R.id.btn_follow);
		// The button text and the toast change with each tap: follow first, then unfollow back to
		// the first label.
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("关注成功", toast());
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		assertEquals("已取消关注", toast());

		// bob follows alice back: following him shows both ways.
		FragmentActivity bob = open("10002");
		// That user follows the signed-in account, so following him shows the mutual label instead
		// of the one-way label.
		assertEquals("相互关注", ((Button) bob.findViewById(R.id.btn_follow)).getText().toString());
	}

	@Test
	public void messageShopAndShareOnAnotherUser() {
		signInAlice();
		FragmentActivity detail = open("10002");
		detail.findViewById(R.id.btn_message).performClick();
		// The chat intent carries the user's display name and account id.
		Intent chat = next(detail, ChatActivity.class);
		assertEquals("墨古斋主人", chat.getStringExtra("name"));
		assertEquals("10002", chat.getStringExtra("account"));
		detail.findViewById(R.id.layout_shop).performClick();
		assertEquals("mogu", next(detail, MarketShopDetailActivity.class).getStringExtra("subdomain"));
		detail.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void ownPageHasNoMessageOrFollowButOpensChicsAndFeatures() {
		signInAlice();
		FragmentActivity detail = open("10001");
		assertEquals(View.GONE, detail.findViewById(R.id.btn_message).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_follow).getVisibility());
		// Segment 0, the goods tab, is hidden on this account's own page.
		assertEquals(View.GONE, ((SegmentBar) detail.findViewById(R.id.segment_bar)).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_buyer).getVisibility());
		assertEquals("1", text(detail, R.id.txt_chics_count));
		detail.findViewById(R.id.btn_chics).performClick();
		assertEquals("10001", next(detail, UserChicsActivity.class).getStringExtra("id"));
		detail.findViewById(R.id.btn_features).performClick();
		assertEquals("10001", next(detail, UserFeaturesActivity.class).getStringExtra("id"));
	}

	@Test
	public void unknownUserShowsTheServerMessage() {
		signInAlice();
		// Built without open(), which waits for the share button; this test waits for the server's
		// error toast instead.
		FragmentActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent().putExtra("id", "99999")).setup().get();
		waitFor(() -> "用户不存在".equals(toast()));
		// With no user loaded, the follow button stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_follow).getVisibility());
	}
}
