/*
 * Covers the favourites screen for alice: the per-kind counts and the goods, collections, chics
 * and features lists, each of which opens its own detail screen. openFavorites signs in, builds
 * the screen and stores it in the favorites field. openList then clicks through that field, so
 * every test calls openFavorites first. The goods count reaching 1 is the signal that the counts
 * reply has been bound.
 */
package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.FavoritesActivity;
import com.gardafen.android.activity.FavoritesChicsActivity;
import com.gardafen.android.activity.FavoritesCollectionsActivity;
import com.gardafen.android.activity.FavoritesFeaturesActivity;
import com.gardafen.android.activity.FavoritesGoodsActivity;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** C24-C28: the favourites counts and the four favourites lists (alice's seeded likes). */
public class FavoritesTest extends CommunityTestBase {

	/**
	 * Set only by openFavorites; it is null before that runs.
	 */
	private Activity favorites;

	private void openFavorites() {
		signInAlice();
		favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		TextView items = favorites.findViewById(R.id.txt_items_count);
		waitFor(() -> "1".equals(items.getText().toString()));
	}

	/** Opens a favourites list from its row and waits for its rows. */
	private Activity openList(int row, Class<?> screen, int listId, int expected) {
		// row is the view id of the entry on the favourites screen. The started intent is opened
		// as a real activity so its list can be waited on.
		favorites.findViewById(row).performClick();
		Activity list = open(next(favorites, screen));
		AdapterView<?> view = list.findViewById(listId);
		waitFor(() -> rowCount(view) == expected);
		return list;
	}

	/** The first row of a list as the adapter binds it. */
	private static View firstRow(Activity list) {
		return row(list.findViewById(R.id.list_view), 0);
	}

	@Test
	public void countsShowForEachKind() throws Exception {
		// alice already likes one collection, so one more like makes the collections count 2,
		// while chics and features stay at 1.
		call("POST", "/api/v3/like", "token-alice", "10001", new JSONObject().put("target_type", "Collection")
				.put("target_id", 103).put("action", "like"));
		openFavorites();
		assertEquals("2", text(favorites, R.id.txt_collections_count));
		assertEquals("1", text(favorites, R.id.txt_chics_count));
		assertEquals("1", text(favorites, R.id.txt_features_count));
	}

	@Test
	public void goodsListOpensGoodsDetail() {
		openFavorites();
		Activity goods = openList(R.id.btn_items, FavoritesGoodsActivity.class, R.id.list_view, 1);
		View row = firstRow(goods);
		assertTrue(visibleText(row).contains("青花缠枝莲纹碗"));
		((ViewGroup) row).getChildAt(0).performClick();
		// The click goes to the row's first child rather than the row itself, and it opens goods
		// 1.
		assertEquals(1, next(goods, MarketItemDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void collectionsGridOpensCollectionDetail() {
		openFavorites();
		Activity collections = openList(R.id.btn_collections, FavoritesCollectionsActivity.class, R.id.grid_view, 1);
		// Grid cells are drawn only after layout, so settle comes before the screen text is read.
		settle();
		assertTrue(screenText(collections).contains("新收的紫檀镇纸"));
		((AdapterView<?>) collections.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		assertEquals(102, next(collections, CollectionDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void chicsListOpensGoodsDetail() {
		openFavorites();
		Activity chics = openList(R.id.btn_chics, FavoritesChicsActivity.class, R.id.list_view, 1);
		View row = firstRow(chics);
		assertTrue(visibleText(row).contains("老银手镯做工精细"));
		row.performClick();
		// The chic row opens the care detail for item 5.
		assertEquals(5, next(chics, MarketCareDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void featuresListOpensFeatureDetail() {
		openFavorites();
		Activity features = openList(R.id.btn_features, FavoritesFeaturesActivity.class, R.id.list_view, 1);
		View row = firstRow(features);
		assertTrue(visibleText(row).contains("清代青花瓷专题"));
		row.performClick();
		// The feature row opens feature 201, the same id the market's features page gives this
		// feature.
		assertEquals(201, next(features, MarketFeatureDetailActivity.class).getIntExtra("id", 0));
	}
}
