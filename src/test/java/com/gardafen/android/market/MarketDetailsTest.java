/*
 * Checks two market detail screens against seeded data: care item 5, with item 6 as the sold-out
 * case, and market collection 7. Each test opens a screen by class and id, then checks bound text,
 * button visibility and the intents that taps start. Favourite and follow taps are checked twice.
 * The first check is on the same screen's icon once the reply lands. The second is on a freshly
 * opened screen, which shows the server kept the change.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.gardafen.android.activity.CommentActivity;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketCollectionDetailActivity;
import com.gardafen.android.activity.PreviewImageActivity;
import com.gardafen.android.activity.SearchResultActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.widget.SegmentBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** M27-M34: the care detail and the market collection detail. */
public class MarketDetailsTest extends MarketTestBase {

	@Test
	public void careDetailShowsGalleryNamePriceStockAndWebDetail() {
		Activity care = open(MarketCareDetailActivity.class, 5);
		assertEquals("老银手镯", text(care, R.id.txt_name));
		// Prices are expected as the yuan sign, a space, grouped digits and two decimals, as in ¥
		// 12,000.00 further down.
		assertEquals("¥ 460.00", text(care, R.id.txt_fixed_price));
		assertEquals(1, ((ViewPager) care.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, care.findViewById(R.id.btn_add).getVisibility());
		assertTrue(shadowOf((WebView) care.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/pages/items/5"));

		Activity soldOut = open(MarketCareDetailActivity.class, 6);
		// Item 6 is sold out, so the sold badge takes the buy button's place.
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.btn_sold).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.btn_buy).getVisibility());
	}

	@Test
	public void careRelatedAndFavourite() {
		signInAlice();
		Activity care = open(MarketCareDetailActivity.class, 5);
		((SegmentBar) care.findViewById(R.id.segment_bar)).getChildAt(1).performClick();
		ListView related = (ListView) care.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, related.getVisibility());
		// Tab 1 of the segment bar brings up the related list, which holds one goods for item 5.
		assertEquals(1, goodsCount(related));
		assertTrue(rowsText(related).contains("铜香炉"));

		View favourite = care.findViewById(R.id.btn_favourite);
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(favourite));
		favourite.performClick();
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_on);
		// A fresh open reads the favourite state back from the server, so it too must show the
		// filled icon.
		assertEquals(R.drawable.btn_navigation_favourite_on,
				iconOf(open(MarketCareDetailActivity.class, 5).findViewById(R.id.btn_favourite)));
	}

	@Test
	public void careCartPhotoAndShare() {
		Activity care = open(MarketCareDetailActivity.class, 5);
		care.findViewById(R.id.btn_cart).performClick();
		assertEquals(CartActivity.class.getName(), nextScreen(care));
		ViewPager gallery = (ViewPager) care.findViewById(R.id.view_pager);
		((View) gallery.getAdapter().instantiateItem(gallery, 0)).performClick();
		Intent intent = next(care, PreviewImageActivity.class);
		assertEquals(1, intent.getStringArrayListExtra("images").size());
		assertEquals(0, intent.getIntExtra("index", -1));
		care.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void collectionDetailShowsPhotosUserTagsChicsCommentsAndRelated() {
		Activity detail = open(MarketCollectionDetailActivity.class, 7);
		assertEquals("宋代影青瓷盏", text(detail, R.id.txt_name));
		assertEquals("藏家转让，宋代影青小盏。", text(detail, R.id.txt_body));
		assertEquals("¥ 12,000.00", text(detail, R.id.txt_fixed_price));
		assertEquals("村馆", text(detail, R.id.txt_user_name));
		// Owner name and items-on-sale count come from the collection's owner: 村馆, with four items
		// on sale.
		assertEquals("在售4件", text(detail, R.id.txt_items_count));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_images)).getChildCount());
		// Each tag is its own child view, and the expected text puts a line break after each tag.
		assertEquals("影青\n宋瓷\n", visibleText(detail.findViewById(R.id.layout_tags)));
		assertTrue(visibleText(detail.findViewById(R.id.layout_chics)).contains("影青釉色如玉"));
		String comments = visibleText(detail.findViewById(R.id.layout_comments));
		assertTrue(comments, comments.contains("请问还在吗？") && comments.contains("艾丽丝"));
		assertTrue(rowsText((ListView) detail.findViewById(R.id.list_view)).contains("明代铜鎏金佛像"));
	}

	@Test
	public void collectionMoreRelatedAsksTheNextPage() {
		Activity detail = open(MarketCollectionDetailActivity.class, 7);
		ListView related = (ListView) detail.findViewById(R.id.list_view);
		// The load-more footer lives inside the related list, so it is found through the list.
		View more = related.findViewById(R.id.load_more_text_view);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE
				&& related.findViewById(R.id.load_more_progress_bar).getVisibility() == View.GONE);
		// Text and spinner both end hidden, the next page leaves the count at one goods, and no
		// error toast appears.
		assertEquals(1, goodsCount(related));
		assertNull(toast());
	}

	@Test
	public void collectionFavouriteAndFollowChangeServerAndIcons() {
		signIn("13800000004", "dave123");
		Activity detail = open(MarketCollectionDetailActivity.class, 7);
		View favourite = detail.findViewById(R.id.btn_favourite);
		View follow = detail.findViewById(R.id.btn_follow);
		favourite.performClick();
		waitFor(() -> iconOf(favourite) == R.drawable.btn_navigation_favourite_on);
		follow.performClick();
		waitFor(() -> iconOf(follow) == R.drawable.icon_follow_on);
		Activity again = open(MarketCollectionDetailActivity.class, 7);
		assertEquals(R.drawable.btn_navigation_favourite_on, iconOf(again.findViewById(R.id.btn_favourite)));
		assertEquals(R.drawable.icon_follow_on, iconOf(again.findViewById(R.id.btn_follow)));
	}

	@Test
	public void collectionBuyOpensTheShopPageAndCommentsOpenComments() {
		Activity detail = open(MarketCollectionDetailActivity.class, 7);
		detail.findViewById(R.id.btn_buy).performClick();
		// Buy sends the item's shop page out as an ACTION_VIEW intent instead of naming an in-app
		// screen.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("/pages/items/7"));
		detail.findViewById(R.id.btn_comment).performClick();
		intent = next(detail, CommentActivity.class);
		assertEquals("Collection", intent.getStringExtra("target_type"));
		assertEquals(7, intent.getIntExtra("target_id", 0));
	}

	@Test
	public void collectionTagChicUserPhotoAndShareLinks() {
		Activity detail = open(MarketCollectionDetailActivity.class, 7);
		((ViewGroup) detail.findViewById(R.id.layout_tags)).getChildAt(1).performClick();
		Intent intent = next(detail, SearchResultActivity.class);
		// Tag child 1 is the second tag, 宋瓷, and it becomes the search keyword.
		assertEquals("宋瓷", intent.getStringExtra("keyword"));

		((ViewGroup) detail.findViewById(R.id.layout_chics)).getChildAt(0).performClick();
		intent = next(detail, UserDetailActivity.class);
		// User ids travel as strings. The chic row and the owner row both open user 10003.
		assertEquals("10003", intent.getStringExtra("id"));
		detail.findViewById(R.id.layout_user).performClick();
		assertEquals("10003", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

		((ViewGroup) detail.findViewById(R.id.layout_images)).getChildAt(1).findViewById(R.id.img_cover).performClick();
		intent = next(detail, PreviewImageActivity.class);
		assertEquals(2, intent.getStringArrayListExtra("images").size());
		// Tapping the second photo's cover passes both photos with index 1, so the preview starts
		// on the tapped photo.
		assertEquals(1, intent.getIntExtra("index", -1));

		detail.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}
}
