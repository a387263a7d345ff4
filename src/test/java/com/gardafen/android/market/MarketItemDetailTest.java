/*
 * Exercises the shop item detail screen and its comments screen under Robolectric. Each test
 * builds the screen, reads or clicks its views, and checks the Intent the screen starts next. Most
 * tests go through openItem, which waits until the bottom bar is shown and at least one related
 * goods cell is visible. Item 1 has a two-image gallery, one comment and three related goods. Item
 * 2 carries the favourite and follow state, which must survive into a freshly opened screen. Id
 * 999 has no detail, so its tests build the activity directly instead of waiting on openItem.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CartActivity;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.activity.MarketItemCommentActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.PreviewImageActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.widget.SegmentBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M21-M26: the shop item detail, its related items, links and comments. */
public class MarketItemDetailTest extends MarketTestBase {

	/**
	 * Delegates to MarketTestBase.open, so the returned screen already has a visible bottom bar
	 * and at least one visible related goods cell. An item that never loads would never meet that
	 * condition, which is why the id 999 tests build the activity directly.
	 */
	private static Activity openItem(int id) {
		return open(MarketItemDetailActivity.class, id);
	}

	@Test
	public void detailShowsGalleryPriceShopSellerCommentsAndWebDetail() {
		Activity item = openItem(1);
		assertEquals("青花缠枝莲纹碗", text(item, R.id.txt_name));
		assertEquals("¥ 880.00", text(item, R.id.txt_fixed_price));
		assertEquals("墨古斋", text(item, R.id.txt_shop_name));
		assertEquals("杭州", text(item, R.id.txt_location));
		assertEquals("墨古斋主人", text(item, R.id.txt_user_name));
		// The stars are the children of layout_score; for this seller the fourth star (index 3) is
		// the one expected to be selected.
		assertTrue(((ViewGroup) item.findViewById(R.id.layout_score)).getChildAt(3).isSelected());
		assertEquals(2, ((ViewPager) item.findViewById(R.id.view_pager)).getAdapter().getCount());
		String comments = visibleText(item.findViewById(R.id.layout_comments));
		assertTrue(comments, comments.contains("5.0分") && comments.contains("包装很好，东西和描述一致"));
		// layout_comment is a different view from the layout_comments checked just above, and it
		// stays hidden on this screen.
		assertEquals(View.GONE, item.findViewById(R.id.layout_comment).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_buy).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.btn_sold).getVisibility());
		// Only the path suffix of the loaded URL is checked, so the assertion holds whatever host
		// the web detail is served from.
		assertTrue(shadowOf((WebView) item.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/pages/items/1"));
	}

	@Test
	public void relatedTabListsOtherItemsThatOpen() {
		Activity item = openItem(1);
		ListView related = (ListView) item.findViewById(R.id.list_view);
		((SegmentBar) item.findViewById(R.id.segment_bar)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, related.getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.web_view).getVisibility());
		// goodsCount adds up the visible cells in each two-column row, so 3 goods means two rows
		// with the second cell of the last row hidden.
		assertEquals(3, goodsCount(related));
		assertTrue(rowsText(related).startsWith("民国粉彩小罐")); // same category first
		// The related list shows no load-more footer, so all of its goods fit on one page.
		assertEquals(View.GONE, related.findViewById(R.id.load_more_text_view).getVisibility());
		// tapCell(related, 0) clicks row 0/2 = 0, cell 0%2 = 0, which is the first related good;
		// the detail it opens must carry id 4.
		tapCell(related, 0);
		Intent intent = next(item, MarketItemDetailActivity.class);
		assertEquals(4, intent.getIntExtra("id", 0));
	}

	@Test
	public void messageAndFavouriteDoNothingWithoutADetail() {
		// Builds the screen without openItem, because that helper waits for a bottom bar that id
		// 999 never shows (see unknownItemShowsTheServerMessage).
		Activity item = Robolectric.buildActivity(MarketItemDetailActivity.class, new Intent().putExtra("id", 999)).setup().get();
		// The toast marks the failed load as finished, so the clicks below happen after the screen
		// has given up on a detail.
		waitFor(() -> toast() != null);
		item.findViewById(R.id.btn_message).performClick();
		item.findViewById(R.id.btn_favourite).performClick();
		// No next screen means neither the message button nor the favourite button started an
		// activity while no detail is loaded.
		assertEquals(null, nextScreen(item));
	}

	@Test
	public void favouriteAndFollowSellerChangeServerAndIcons() {
		signIn("13800000004", "dave123");
		Activity item = openItem(2);
		View favourite = item.findViewById(R.id.btn_favourite);
		View follow = item.findViewById(R.id.btn_follow);
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(favourite));
		assertEquals(R.drawable.icon_follow_off, iconOf(follow));
		favourite.performClick();
		// Each click waits for its own icon to change before the next click, so the favourite and
		// follow requests do not overlap.
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_on);
		follow.performClick();
		waitFor(() -> iconOf(follow) == R.drawable.icon_follow_on);

		// A second screen for the same item must show both icons as on, which shows the change
		// came from stored state and not only from the first screen's views.
		Activity again = openItem(2);
		assertEquals(R.drawable.btn_navigation_favourite_on, iconOf(again.findViewById(R.id.btn_favourite)));
		assertEquals(R.drawable.icon_follow_on, iconOf(again.findViewById(R.id.btn_follow)));
		// Clicks the first screen's button again after a second screen has been opened, then
		// checks the off state in a third, freshly opened screen.
		favourite.performClick();
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_off);
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(openItem(2).findViewById(R.id.btn_favourite)));
	}

	@Test
	public void chatCartAndShopLinks() {
		Activity item = openItem(1);
		item.findViewById(R.id.btn_message).performClick();
		Intent intent = next(item, ChatActivity.class);
		assertEquals("墨古斋主人", intent.getStringExtra("name"));
		// The chat Intent carries the seller's display name and account, both read from the loaded
		// detail.
		assertEquals("10002", intent.getStringExtra("account"));
		item.findViewById(R.id.btn_cart).performClick();
		assertEquals(CartActivity.class.getName(), nextScreen(item));
		item.findViewById(R.id.layout_shop).performClick();
		intent = next(item, MarketShopDetailActivity.class);
		assertEquals("mogu", intent.getStringExtra("subdomain"));
	}

	@Test
	public void sellerCommentsPhotoAndShareLinks() {
		Activity item = openItem(1);
		item.findViewById(R.id.layout_user).performClick();
		Intent intent = next(item, UserDetailActivity.class);
		assertEquals("10002", intent.getStringExtra("id"));

		item.findViewById(R.id.layout_comments).performClick();
		intent = next(item, MarketItemCommentActivity.class);
		assertEquals(1, intent.getIntExtra("id", 0));

		ViewPager gallery = (ViewPager) item.findViewById(R.id.view_pager);
		((View) gallery.getAdapter().instantiateItem(gallery, 1)).performClick();
		intent = next(item, PreviewImageActivity.class);
		assertEquals(2, intent.getStringArrayListExtra("images").size());
		assertEquals(1, intent.getIntExtra("index", -1));

		item.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void unknownItemShowsTheServerMessage() {
		Intent intent = new Intent().putExtra("id", 999);
		Activity item = Robolectric.buildActivity(MarketItemDetailActivity.class, intent).setup().get();
		// The toast must match the message exactly, and the bottom bar must stay hidden because no
		// detail arrived.
		waitFor(() -> "商品不存在".equals(toast()));
		assertEquals(View.GONE, item.findViewById(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void commentsShowAverageStarsCommentsAndPhotos() {
		Intent intent = new Intent().putExtra("id", 1);
		Activity comments = Robolectric.buildActivity(MarketItemCommentActivity.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.list_view);
		// One comment row marks the end of the load; the average score is then expected as 5.0.
		waitFor(() -> rowCount(list) == 1);
		assertEquals("5.0分", text(comments, R.id.txt_score));
		// A 5.0 average selects the fifth star (index 4), while the item detail above expects
		// index 3 for the seller.
		assertTrue(((ViewGroup) comments.findViewById(R.id.layout_score)).getChildAt(4).isSelected());
		View row = row(list, 0);
		assertTrue(visibleText(row).contains("艾丽丝\n"));
		assertTrue(visibleText(row).contains("包装很好，东西和描述一致"));
		row.findViewById(R.id.img_cover).performClick();
		Intent preview = next(comments, PreviewImageActivity.class);
		assertEquals(1, preview.getStringArrayListExtra("images").size());
		row.findViewById(R.id.img_user).performClick();
		// Only the id extra of the started activity is checked here, not which class it targets.
		assertEquals("10001", shadowOf(comments).getNextStartedActivity().getStringExtra("id"));
	}
}
