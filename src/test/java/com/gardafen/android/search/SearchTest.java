/*
 * Covers the search tab's hot tags and box, the result screen's per-channel hit counts and the
 * typing suggestions. The result screen holds two lists with the same id: one inside layout_result
 * with a name row and a count row per channel, and one inside layout_related with suggestions.
 * results and suggestions pick each list by its parent. openResult waits for layout_result to
 * become visible. The suggestion test advances the main looper by hand to pin down the typing
 * delay.
 */
package com.gardafen.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.SearchActivity;
import com.gardafen.android.activity.SearchChicsActivity;
import com.gardafen.android.activity.SearchCollectionsActivity;
import com.gardafen.android.activity.SearchFeaturesActivity;
import com.gardafen.android.activity.SearchGoodsActivity;
import com.gardafen.android.activity.SearchResultActivity;
import com.gardafen.android.activity.SearchUsersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** F1-F4: the search tab, the per-channel results and the suggestions. */
public class SearchTest extends AppTestBase {

	private static AbsListView results(Activity result) {
		// Both lists share R.id.list_view, so the lookup starts from the enclosing layout; a
		// lookup from the activity alone could return the other list.
		return result.findViewById(R.id.layout_result).findViewById(R.id.list_view);
	}

	private static AbsListView suggestions(Activity result) {
		return result.findViewById(R.id.layout_related).findViewById(R.id.list_view);
	}

	/** Opens the results for the keyword and waits for the channel rows. */
	private static Activity openResult(String keyword) {
		Activity result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyword", keyword)).setup().get();
		waitFor(() -> result.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		return result;
	}

	@Test
	public void searchTabShowsHotTagsAndOpensResults() {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AbsListView tags = search.findViewById(R.id.list_view);
		waitFor(() -> rowCount(tags) > 0);
		assertEquals("热门搜索", text(search, R.id.txt_title));
		// Tags keep the server's order, and tapping index 1 passes exactly that tag as the
		// keyword.
		assertEquals("青花\n和田玉\n紫檀\n影青\n", rowsText(tags));
		tapRow(tags, 1);
		assertEquals("和田玉", next(search, SearchResultActivity.class).getStringExtra("keyword"));

		EditText box = search.findViewById(R.id.edit_content);
		// Whitespace-only input starts no activity.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(search).getNextStartedActivity());
		box.setText("铜香炉");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("铜香炉", next(search, SearchResultActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void resultShowsHitsPerChannelAndSearchesAgainFromTheBox() {
		Activity result = openResult("影青");
		// Each channel gives a name row then its count row, six channels in a fixed order; this
		// keyword hits only the collections and recommendations channels.
		assertEquals("商品\n0\n代购\n0\n藏品\n1\n推荐\n1\n专题\n0\n用户\n0\n", rowsText(results(result)));

		EditText box = result.findViewById(R.id.edit_content);
		box.setText("紫檀");
		// Typing alone switches to the suggestion layout before any search is sent.
		assertEquals(View.VISIBLE, result.findViewById(R.id.layout_related).getVisibility());
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rowsText(results(result)).startsWith("商品\n1\n"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.layout_result).getVisibility());
	}

	@Test
	public void nothingFoundShowsZeroHitsNotAnError() {
		Activity result = openResult("无此物");
		assertEquals("商品\n0\n代购\n0\n藏品\n0\n推荐\n0\n专题\n0\n用户\n0\n", rowsText(results(result)));
		assertNull(toast());
	}

	@Test
	public void typingSuggestsAfterAPauseAndASuggestionSearches() throws Exception {
		Activity result = openResult("青花");
		EditText box = result.findViewById(R.id.edit_content);
		AbsListView suggestions = suggestions(result);
		box.setText("紫");
		// Worked timing: the first edit is followed by 500 ms, the second edit restarts the wait,
		// and 900 ms later there are still no suggestions. A further 100 ms brings them, so they
		// fire between 900 and 1000 ms after the last edit, and the first edit's timer never
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		box.setText("紫檀");
		// The quoted echo of the text updates at once, before the delay runs out.
		assertEquals("\"紫檀\"", text(result, R.id.txt_body));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// The real sleep gives any request on another thread time to answer, so an empty list here
		// means none was sent yet.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rowCount(suggestions));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> rowCount(suggestions) > 0);
		assertEquals("紫檀\n", rowsText(suggestions));
		tapRow(suggestions, 0);
		waitFor(() -> result.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		assertTrue(rowsText(results(result)).startsWith("商品\n1\n"));
	}

	@Test
	public void channelRowsOpenTheirSearchScreens() {
		Activity result = openResult("青花");
		// The null marks the second channel, whose row opens no screen; the test checks that
		// nothing is started for it.
		Class<?>[] screens = {SearchGoodsActivity.class, null, SearchCollectionsActivity.class, SearchChicsActivity.class,
				SearchFeaturesActivity.class, SearchUsersActivity.class};
		for (int i = 0; i < screens.length; i++) {
			tapRow(results(result), i);
			if (screens[i] == null) {
				assertNull(shadowOf(result).getNextStartedActivity());
			} else {
				assertEquals("青花", next(result, screens[i]).getStringExtra("keyword"));
			}
		}
		// Cancel finishes the result screen.
		result.findViewById(R.id.btn_cancel).performClick();
		assertTrue(result.isFinishing());
	}
}
