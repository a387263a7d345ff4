/*
 * Opens the profile tab for a signed-in account, waiting for the share button as the sign that the
 * profile has loaded. Tests then check the counters and order badges, and which screen and extra
 * each button leads to. followDave changes a follow through the API, so both reload paths, the
 * UPDATE_PROFILE broadcast and the pull, can be seen changing the followings count. A second
 * account, one that owns a shop, checks the shop section and its goods count.
 */
package com.gardafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.AccountSettingActivity;
import com.gardafen.android.activity.CartActivity;
import com.gardafen.android.activity.FavoritesActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.OrderRefundActivity;
import com.gardafen.android.activity.OrdersActivity;
import com.gardafen.android.activity.ProfileActivity;
import com.gardafen.android.activity.SettingActivity;
import com.gardafen.android.activity.UserChicsActivity;
import com.gardafen.android.activity.UserCollectionsActivity;
import com.gardafen.android.activity.UserFeaturesActivity;
import com.gardafen.android.activity.UserFollowersActivity;
import com.gardafen.android.activity.UserFollowingsActivity;
import com.gardafen.android.activity.UserGoodsActivity;
import com.gardafen.android.dialog.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** U1-U4: the profile tab. */
public class ProfileTest extends AppTestBase {

	private Activity openProfile() {
		Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitFor(() -> profile.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
		return profile;
	}

	private static String badge(Activity activity, int button) {
		TextView badge = activity.findViewById(button).findViewById(R.id.txt_count);
		// A hidden badge reads as an empty string, so tests compare against "" instead of reading
		// text the view still holds while hidden.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private void followDave(String action) throws Exception {
		// Posts a follow or unfollow of the user with target_id 4, depending on action, for the
		// signed-in test account.
		call("POST", "/api/v3/follow", "token-alice", "10001",
				new JSONObject().put("target_type", "User").put("target_id", 4).put("action", action));
	}

	@Test
	public void openShowsCountsAndBadgesAndReloads() throws Exception {
		signInAlice();
		Activity profile = openProfile();
		assertEquals("艾丽丝", text(profile, R.id.txt_user_name));
		assertEquals("爱好瓷器收藏", text(profile, R.id.txt_user_bio));
		assertEquals("1", text(profile, R.id.txt_collections_count));
		assertEquals("2", text(profile, R.id.txt_followings_count));
		assertEquals("1", text(profile, R.id.txt_followers_count));
		assertEquals("1", text(profile, R.id.txt_cart_count));
		assertEquals("", badge(profile, R.id.btn_order_payment));
		assertEquals("1", badge(profile, R.id.btn_order_receive));
		assertEquals("1", badge(profile, R.id.btn_order_comment));
		// The all-orders count is read straight from the view without badge's visibility check; it
		// must show 2.
		assertEquals("2", ((TextView) profile.findViewById(R.id.btn_order_all).findViewById(R.id.txt_count)).getText().toString());

		followDave("follow");
		// The broadcast reload must raise followings from 2 to 3 after the follow.
		profile.sendBroadcast(new Intent("com.gardafen.android.UPDATE_PROFILE"));
		waitFor(() -> "3".equals(text(profile, R.id.txt_followings_count)));
		followDave("unfollow");
		// After the unfollow, the pull reload must bring followings back to 2, so both reload
		// paths are covered.
		pull((SwipeRefreshLayout) profile.findViewById(R.id.layout_refresh));
		waitFor(() -> "2".equals(text(profile, R.id.txt_followings_count)));
	}

	@Test
	public void orderShortcutsOpenOrdersAtTheirTab() {
		signInAlice();
		Activity profile = openProfile();
		// Array order is the tab index: each button must open the orders screen with "index" equal
		// to its position, 0 through 4.
		int[] buttons = {R.id.btn_order_all, R.id.btn_order_payment, R.id.btn_order_send, R.id.btn_order_receive,
				R.id.btn_order_comment};
		for (int index = 0; index < buttons.length; index++) {
			profile.findViewById(buttons[index]).performClick();
			assertEquals(index, next(profile, OrdersActivity.class).getIntExtra("index", -1));
		}
		// The refund button opens the refund list instead of an orders tab.
		profile.findViewById(R.id.btn_order_refund).performClick();
		next(profile, OrderRefundActivity.class);
	}

	@Test
	public void linksOpenSettingAccountFavoritesCartAndShare() {
		signInAlice();
		Activity profile = openProfile();
		profile.findViewById(R.id.btn_setting).performClick();
		next(profile, SettingActivity.class);
		profile.findViewById(R.id.layout_user).performClick();
		next(profile, AccountSettingActivity.class);
		profile.findViewById(R.id.btn_favorites).performClick();
		next(profile, FavoritesActivity.class);
		profile.findViewById(R.id.btn_cart).performClick();
		next(profile, CartActivity.class);
		// The shop section stays hidden for an account without a shop.
		assertEquals(View.GONE, profile.findViewById(R.id.layout_shop).getVisibility());

		profile.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shopOwnerSeesShopAndGoods() {
		signIn("13800000002", "bob123");
		Activity profile = openProfile();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_shop).getVisibility());
		assertEquals("墨古斋", text(profile, R.id.txt_shop_name));
		profile.findViewById(R.id.layout_shop).performClick();
		// The shop opens by its subdomain, while the goods button passes the owner's user id.
		assertEquals("mogu", next(profile, MarketShopDetailActivity.class).getStringExtra("subdomain"));

		assertEquals("4", text(profile, R.id.txt_items_count));
		profile.findViewById(R.id.btn_items).performClick();
		assertEquals("10002", next(profile, UserGoodsActivity.class).getStringExtra("id"));
	}

	@Test
	public void countersOpenTheUserLists() {
		signInAlice();
		Activity profile = openProfile();
		// The goods button is hidden for this account; each remaining counter opens its list with
		// the account's own id.
		assertEquals(View.GONE, profile.findViewById(R.id.btn_items).getVisibility());
		int[] buttons = {R.id.btn_collections, R.id.btn_chics, R.id.btn_features, R.id.btn_followings, R.id.btn_followers};
		Class<?>[] screens = {UserCollectionsActivity.class, UserChicsActivity.class, UserFeaturesActivity.class,
				UserFollowingsActivity.class, UserFollowersActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, profile.findViewById(buttons[i]).getVisibility());
			profile.findViewById(buttons[i]).performClick();
			assertEquals("10001", next(profile, screens[i]).getStringExtra("id"));
		}
	}
}
