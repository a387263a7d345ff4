/*
 * Each test opens one channel's search screen with a keyword extra and waits for the swipe-refresh
 * spinner to stop, which marks the first reply as shown. It then checks the rows and the id or
 * keyword handed to the screen a row opens. open stores the activity in screen, which search, next
 * and pull then use, so open must come first. The last test covers paging, a new keyword typed
 * into the box, and pull-to-refresh repeating the current keyword.
 */
package com.gardafen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketFilterActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.SearchChicsActivity;
import com.gardafen.android.activity.SearchCollectionsActivity;
import com.gardafen.android.activity.SearchFeaturesActivity;
import com.gardafen.android.activity.SearchGoodsActivity;
import com.gardafen.android.activity.SearchUsersActivity;
import com.gardafen.android.activity.UserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** F5-F11: the search screens of each channel. */
public class SearchScreensTest extends AppTestBase {

	private Activity screen;

	/** Opens the channel's screen for the keyword and returns its list once the first reply is shown. */
	private AbsListView open(Class<? extends Activity> channel, String keyword, int listId) {
		screen = Robolectric.buildActivity(channel, new Intent().putExtra("keyword", keyword)).setup().get();
		SwipeRefreshLayout refresh = screen.findViewById(R.id.layout_refresh);
		// The first load runs with the spinner on, so the wait ends when that reply has been
		// applied to the list.
		waitFor(() -> !refresh.isRefreshing());
		return screen.findViewById(listId);
	}

	private void search(String keyword) {
		EditText box = screen.findViewById(R.id.edit_content);
		box.setText(keyword);
		// onEditorAction with IME_ACTION_SEARCH runs the same handler as the keyboard's search
		// key, with no soft keyboard needed in the test.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void goodsShowsMatchesAndOpensOne() {
		AbsListView list = open(SearchGoodsActivity.class, "瓷器", R.id.list_view);
		String text = rowsText(list);
		assertTrue(text, text.contains("青花缠枝莲纹碗") && text.contains("民国粉彩小罐"));
		// Goods rows hold two items each, so both matches share row 0 and the row count is 1.
		ViewGroup row = (ViewGroup) row(list, 0);
		assertEquals(1, rowCount(list));
		View first = row.getChildAt(0);
		first.performClick();
		int id = next(screen, MarketItemDetailActivity.class).getIntExtra("id", 0);
		// The order of the two items in the row is not fixed, so the expected name is chosen from
		// the id the detail intent carries: id 1 expects the first name, any other id the second.
		assertTrue(visibleText(first).contains(id == 1 ? "青花缠枝莲纹碗" : "民国粉彩小罐"));
	}

	@Test
	public void goodsFilterReloadsWithPriceBoundAndSort() {
		AbsListView list = open(SearchGoodsActivity.class, "瓷器", R.id.list_view);
		screen.findViewById(R.id.btn_filter).performClick();
		Intent filter = next(screen, MarketFilterActivity.class);
		// The filter screen is opened with the current choice: sort "default" and no upper price
		// bound before anything is picked.
		assertEquals("default", filter.getStringExtra("sort"));
		assertNull(filter.getStringExtra("price_max"));

		// receiveResult hands this choice to the screen's result handler; with an upper bound of
		// 700, the reload must drop the first match and keep the one priced at 680.
		Intent chosen = new Intent().putExtra("sort", "price_asc").putExtra("price_max", "700").putExtra("price_min", "");
		shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, chosen);
		waitFor(() -> !rowsText(list).contains("青花缠枝莲纹碗"));
		assertTrue(rowsText(list).contains("民国粉彩小罐"));
	}

	@Test
	public void collectionsShowMatchesAndOpenOne() {
		AbsListView grid = open(SearchCollectionsActivity.class, "青花", R.id.grid_view);
		assertEquals(1, rowCount(grid));
		assertTrue(rowsText(grid).contains("祖传青花盘，求鉴定"));
		tapRow(grid, 0);
		assertEquals(101, next(screen, CollectionDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void chicsShowMatchesAndOpenTheGoods() {
		AbsListView list = open(SearchChicsActivity.class, "手镯", R.id.list_view);
		assertEquals(1, rowCount(list));
		assertTrue(rowsText(list).contains("老银手镯做工精细"));
		row(list, 0).performClick();
		assertEquals(5, next(screen, MarketCareDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void featuresShowMatchesAndOpenOne() {
		AbsListView list = open(SearchFeaturesActivity.class, "专题", R.id.list_view);
		assertEquals(1, rowCount(list));
		assertTrue(rowsText(list).contains("清代青花瓷专题"));
		row(list, 0).performClick();
		assertEquals(201, next(screen, MarketFeatureDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void usersShowMatchesAndOpenOne() {
		AbsListView list = open(SearchUsersActivity.class, "村馆", R.id.list_view);
		assertEquals(1, rowCount(list));
		assertTrue(rowsText(list).startsWith("村馆\n"));
		tapRow(list, 0);
		assertEquals("10003", next(screen, UserDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void nothingFoundShowsAnEmptyListNotAnError() {
		AbsListView list = open(SearchUsersActivity.class, "无此人", R.id.list_view);
		assertEquals(0, rowCount(list));
		assertNull(toast());
	}

	@Test
	public void newKeywordRefreshAndLoadMore() throws Exception {
		// Eleven new collections plus the seeded match give 12 results; the first page shows 10,
		// loadMore brings the last 2, and the footer then hides.
		for (int i = 1; i <= 11; i++) {
			publishCollection("青花小碟" + i, "青花");
		}
		AbsListView grid = open(SearchCollectionsActivity.class, "青花", R.id.grid_view);
		assertEquals(10, rowCount(grid));
		loadMore(grid);
		waitFor(() -> rowCount(grid) == 12);
		assertEquals(View.GONE, footer(grid).getVisibility());

		publishCollection("UF 鸡血石章", "印章");
		// A new keyword replaces the list instead of appending, so only the newly published match
		// remains.
		search("UF 鸡血石");
		waitFor(() -> rowCount(grid) == 1);
		assertTrue(rowsText(grid).contains("UF 鸡血石章"));

		publishCollection("UF 鸡血石印", "印章");
		// The collection published after the search appears only after the pull, so the refresh
		// must reuse the keyword typed last, not the one the screen opened with.
		pull((SwipeRefreshLayout) screen.findViewById(R.id.layout_refresh));
		waitFor(() -> rowCount(grid) == 2);
	}
}
