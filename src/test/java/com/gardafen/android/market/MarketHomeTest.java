/*
 * Covers the market tab and its home page: segment bar and pager sync, the banner carousel and its
 * cache, the trend list and its load-more, and where banners, tiles and trend rows lead. openHome
 * stores the activity and the home fragment's view in fields that list, banners and tapBanner
 * read, so it must run before them. It waits until both the trend list and the banner pager have
 * content.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketActivity;
import com.gardafen.android.activity.MarketCaresActivity;
import com.gardafen.android.activity.MarketCollectionDetailActivity;
import com.gardafen.android.activity.MarketCollectionsActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.api.Advert;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.fragment.MarketHomeFragment;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoopViewPager;
import com.gardafen.android.widget.SegmentBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** M1-M6: the market tab and its home page. */
public class MarketHomeTest extends MarketTestBase {

	private MarketActivity market;
	private View home;

	private void openHome() {
		market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		home = fragment(market, MarketHomeFragment.class).getView();
		waitFor(() -> rowCount(list()) > 0 && banners().getAdapter().getCount() > 0);
	}

	private LoadMoreListView list() {
		return (LoadMoreListView) home.findViewById(R.id.list_view);
	}

	private LoopViewPager banners() {
		return (LoopViewPager) home.findViewById(R.id.view_pager);
	}

	@Test
	public void segmentBarAndSwipeKeepPagesInStep() {
		market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		ViewPager pager = (ViewPager) market.findViewById(R.id.view_pager);
		SegmentBar bar = (SegmentBar) market.findViewById(R.id.segment_bar);
		// The sync works both ways: a bar tap moves the pager, and moving the pager selects the
		// matching bar tab.
		bar.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getCurrentTab());
		assertTrue(bar.getChildAt(1).isSelected());
	}

	@Test
	public void bannersShowAndScrollAndAreCachedForTheNextOpen() {
		openHome();
		assertEquals(3, banners().getAdapter().getCount());
		// Six seconds of idle time lets the carousel advance one page, from 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, banners().getCurrentItem());
		// Tile images are kept in shared preferences under the fragment's table name, and the care
		// tile's entry points at the seeded file.
		assertTrue(market.getSharedPreferences(MarketHomeFragment.TABLE_NAME, 0).getString("care", "").endsWith("/files/seed/tile-care.png"));

		// The next open shows the cached banners before any reply.
		server.stop();
		// With the server stopped no reply can arrive, so the three banners here must come from
		// what the first open cached.
		MarketActivity again = Robolectric.buildActivity(MarketActivity.class).setup().get();
		assertEquals(3, ((LoopViewPager) fragment(again, MarketHomeFragment.class).getView().findViewById(R.id.view_pager))
				.getAdapter().getCount());
	}

	@Test
	public void repliedBannersReplaceCachedOnesOfTheSameCount() {
		List<Advert> cached = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			Advert advert = new Advert();
			advert.setImage("old-banner-" + i + ".png");
			cached.add(advert);
		}
		// Three old adverts are stored before the screen opens. The reply also has three, and each
		// shown page must carry a replied image rather than an old one.
		GardaFenApplication.getSQLiteManager().addAdverts(cached);
		openHome();
		for (int i = 0; i < banners().getChildCount(); i++) {
			// Each banner page keeps its image uri in a Bundle set as the view's tag.
			String uri = ((Bundle) banners().getChildAt(i).getTag()).getString("uri");
			assertTrue(uri, uri.contains("/files/seed/banner-"));
		}
	}

	@Test
	public void trendListLoadsMore() {
		openHome();
		assertEquals(10, rowCount(list()));
		assertTrue(visibleText(row(list(), 3)).contains("文房清供"));
		list().findViewById(R.id.load_more_text_view).performClick();
		// The first page has 10 rows and the next brings 3 more, after which the footer hides.
		waitFor(() -> rowCount(list()) == 13);
		assertEquals(View.GONE, list().findViewById(R.id.load_more_text_view).getVisibility());
	}

	private Intent tapBanner(int position) {
		((View) banners().getAdapter().instantiateItem(banners(), position)).performClick();
		return shadowOf(market).getNextStartedActivity();
	}

	@Test
	public void featureBannerOpensFeatureOthersDoNothing() {
		openHome();
		Intent intent = tapBanner(0);
		assertEquals(MarketFeatureDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(201, intent.getIntExtra("id", 0));
		assertEquals(202, tapBanner(1).getIntExtra("id", 0));
		assertNull(tapBanner(2)); // a "url" banner
	}

	@Test
	public void tilesOpenShopCaresAndCollections() {
		openHome();
		home.findViewById(R.id.btn_cunguan).performClick();
		Intent intent = next(market, MarketShopDetailActivity.class);
		// The 村馆 tile opens the shop by its subdomain.
		assertEquals("cunguan", intent.getStringExtra("subdomain"));
		home.findViewById(R.id.btn_care).performClick();
		assertEquals(MarketCaresActivity.class.getName(), nextScreen(market));
		home.findViewById(R.id.btn_collections).performClick();
		assertEquals(MarketCollectionsActivity.class.getName(), nextScreen(market));
	}

	@Test
	public void trendRowsOpenFeatureOrTheGoodsDetail() {
		openHome();
		// Trend rows mix kinds: row 3 is feature 202, row 6 is goods 4 and row 0 is collection 7,
		// and each opens its own detail screen.
		clickRow(list(), 3);
		Intent intent = next(market, MarketFeatureDetailActivity.class);
		assertEquals(202, intent.getIntExtra("id", 0));
		clickRow(list(), 6);
		intent = next(market, MarketItemDetailActivity.class);
		assertEquals(4, intent.getIntExtra("id", 0));
		clickRow(list(), 0);
		intent = next(market, MarketCollectionDetailActivity.class);
		assertEquals(7, intent.getIntExtra("id", 0));
	}
}
