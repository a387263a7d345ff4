/*
 * Covers the shop detail screen for the shop with subdomain mogu and its
 * MarketShopCategoryActivity picker. openShop treats an enabled btn_share as the sign that the
 * shop has loaded. The shop's name, location, description and owner sit in a list header whose
 * view ids repeat in the rows, so headerText first finds that header and then looks up the id
 * inside it. Keyword, filter and category changes are answered through reloadWith, exactly as in
 * the list tests. The follow tests sign in first, because the follow state is read back from a
 * freshly opened shop.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketCollectionDetailActivity;
import com.gardafen.android.activity.MarketFilterActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.MarketShopCategoryActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M17-M20: the shop detail and its categories. */
public class MarketShopTest extends MarketTestBase {

	private static Activity openShop(String subdomain) {
		Intent intent = new Intent().putExtra("subdomain", subdomain);
		Activity shop = Robolectric.buildActivity(MarketShopDetailActivity.class, intent).setup().get();
		waitFor(() -> shop.findViewById(R.id.btn_share).isEnabled());
		return shop;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	private static String headerText(Activity activity, int id) {
		// header climbs from txt_location, which occurs only in the header, until the parent is
		// the AdapterView. The lookup inside that header then cannot pick up a row's view that
		// shares the same id.
		return ((TextView) header(activity, R.id.txt_location).findViewById(id)).getText().toString();
	}

	private static void reloadWith(Activity shop, Intent data, int goods) {
		// Answers the Intent the last click started, then waits for the goods count the result
		// should leave.
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), Activity.RESULT_OK, data);
		waitFor(() -> goodsCount(list(shop)) == goods);
	}

	@Test
	public void shopShowsInfoOwnerScoreAndGoods() {
		Activity shop = openShop("mogu");
		assertEquals("墨古斋", headerText(shop, R.id.txt_name));
		assertEquals("杭州", headerText(shop, R.id.txt_location));
		assertEquals("专营明清瓷器与文房", headerText(shop, R.id.txt_desc));
		assertEquals("墨古斋主人", headerText(shop, R.id.txt_user_name));
		ViewGroup score = (ViewGroup) shop.findViewById(R.id.layout_score);
		assertTrue(score.getChildAt(3).isSelected());
		// The fourth star (index 3) is selected but not the fifth, so the score is drawn as
		// exactly four stars.
		assertFalse(score.getChildAt(4).isSelected());
		assertEquals(4, goodsCount(list(shop)));
		assertTrue(rowsText(list(shop)).contains("紫檀笔筒"));
	}

	@Test
	public void unknownShopShowsTheServerMessage() {
		Intent intent = new Intent().putExtra("subdomain", "nope");
		// Only the toast is checked here, so the built activity is not kept.
		Robolectric.buildActivity(MarketShopDetailActivity.class, intent).setup();
		waitFor(() -> "店铺不存在".equals(toast()));
	}

	@Test
	public void keywordFilterCategoryAndShareReload() {
		Activity shop = openShop("mogu");
		EditText edit = (EditText) shop.findViewById(R.id.edit_content);
		edit.setText("青花");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> goodsCount(list(shop)) == 1);
		assertTrue(rowsText(list(shop)).contains("青花缠枝莲纹碗"));
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> goodsCount(list(shop)) == 4);

		shop.findViewById(R.id.btn_filter).performClick();
		assertEquals(MarketFilterActivity.class.getName(), shadowOf(shop).peekNextStartedActivity().getComponent().getClassName());
		// A descending price sort capped at 5000 leaves three goods, with the most expensive one
		// first.
		reloadWith(shop, new Intent().putExtra("sort", "price_desc").putExtra("price_max", "5000").putExtra("price_min", ""), 3);
		assertTrue(rowsText(list(shop)).startsWith("紫檀笔筒"));

		shop.findViewById(R.id.btn_category).performClick();
		Intent category = shadowOf(shop).peekNextStartedActivity();
		assertEquals(MarketShopCategoryActivity.class.getName(), category.getComponent().getClassName());
		// The shop category picker receives the subdomain, so it loads this shop's own categories.
		assertEquals("mogu", category.getStringExtra("subdomain"));
		Bundle picked = new Bundle();
		picked.putString("category", "瓷器");
		reloadWith(shop, new Intent().putExtra("categories", picked), 1);
		// The count text lives in the list header, so it is read through headerText.
		assertEquals("已选择：瓷器，共1件", headerText(shop, R.id.txt_count));

		shop.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void followOwnerChangesServerAndIconOwnerAndGoodsOpen() {
		signIn("13800000004", "dave123");
		Activity shop = openShop("mogu");
		View follow = shop.findViewById(R.id.btn_follow);
		assertEquals(R.drawable.icon_follow_off, iconOf(follow));
		follow.performClick();
		waitFor(() -> iconOf(follow) == R.drawable.icon_follow_on);
		// A second shop screen opened after the click must already show the followed icon.
		assertEquals(R.drawable.icon_follow_on, iconOf(openShop("mogu").findViewById(R.id.btn_follow)));
		follow.performClick();
		waitFor(() -> iconOf(follow) == R.drawable.icon_follow_off);

		shop.findViewById(R.id.layout_user).performClick();
		Intent intent = next(shop, UserDetailActivity.class);
		assertEquals("10002", intent.getStringExtra("id"));

		// The list mixes kinds of goods: index 0 opens a collection detail, and index 1 (row 0,
		// cell 1) opens item detail id 3.
		tapCell(list(shop), 0); // newest first: the market collection 8, then shop item 3
		assertEquals(MarketCollectionDetailActivity.class.getName(), nextScreen(shop));
		tapCell(list(shop), 1);
		intent = next(shop, MarketItemDetailActivity.class);
		assertEquals(3, intent.getIntExtra("id", 0));
	}

	@Test
	public void ownShopHidesFollow() {
		signIn("13800000002", "bob123");
		// Signed in as the shop owner, the follow button is hidden altogether.
		assertEquals(View.GONE, openShop("mogu").findViewById(R.id.btn_follow).getVisibility());
	}

	@Test
	public void shopCategoryPicksCleansAndCompletes() {
		// Starts with an empty selection, which is why the clean button is expected to be hidden.
		Intent intent = new Intent().putExtra("subdomain", "mogu").putExtra("categories", new Bundle());
		Activity picker = Robolectric.buildActivity(MarketShopCategoryActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.list_view);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		// Group 1 is expanded from the start, so its children have flat positions without any
		// click.
		assertTrue(list.isGroupExpanded(1));
		assertEquals(View.GONE, picker.findViewById(R.id.btn_clean).getVisibility());

		// Child 1 of group 0 becomes the only pick, and txt_category shows it alone.
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		assertEquals("已选择：玉器", text(picker, R.id.txt_category));
		picker.findViewById(R.id.btn_clean).performClick();
		assertEquals("", text(picker, R.id.txt_category));
		// Child 2 of group 1 is a dynasty pick, and it becomes the only key in the returned
		// Bundle.
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
		picker.findViewById(R.id.btn_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Bundle result = shadowOf(picker).getResultIntent().getBundleExtra("categories");
		assertEquals(1, result.size());
		assertEquals("明", result.getString("dynasty"));
	}
}
