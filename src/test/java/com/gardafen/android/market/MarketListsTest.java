/*
 * Drives the cares and market collections list screens and the two pickers they open,
 * MarketCategoryActivity and MarketFilterActivity. A list test opens its screen, searches by
 * keyword, then clicks filter or category and checks the extras on the started Intent. It then
 * feeds a hand-built result back through reloadWith and waits for the new goods count. Picker
 * tests build a picker with starting extras, click its rows, and read the result set when complete
 * is clicked. The lists and the pickers are therefore tested apart, joined only by the extra keys
 * sort, price_min, price_max, channel and categories.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketCaresActivity;
import com.gardafen.android.activity.MarketCategoryActivity;
import com.gardafen.android.activity.MarketCollectionDetailActivity;
import com.gardafen.android.activity.MarketCollectionsActivity;
import com.gardafen.android.activity.MarketFilterActivity;
import com.gardafen.android.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M12-M16: the cares and market collections lists, the category and filter pickers. */
public class MarketListsTest extends MarketTestBase {

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	/**
	 * Overloads MarketTestBase.open(type, id) for list screens that take no id; an enabled
	 * btn_share is the signal used here for a loaded list.
	 */
	private static Activity open(Class<? extends Activity> type) {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		waitFor(() -> activity.findViewById(R.id.btn_share).isEnabled());
		return activity;
	}

	/** Hands a picker's result back to the list and waits for the reload. */
	private static void reloadWith(Activity activity, Intent data, int goods) {
		// getNextStartedActivity removes the Intent that the last click started, so receiveResult
		// answers exactly that request; each reloadWith therefore needs its own preceding click.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, data);
		// The expected goods count is the only sign that the list reloaded with the picker's
		// result.
		waitFor(() -> goodsCount(list(activity)) == goods);
	}

	@Test
	public void caresShowHeaderAndGoods() {
		Activity cares = open(MarketCaresActivity.class);
		assertEquals("村馆代购，专业鉴定后发货", text(cares, R.id.txt_desc));
		// layout_result stays hidden until a category has been picked; a keyword search or filter
		// alone does not show it.
		assertEquals(View.GONE, cares.findViewById(R.id.layout_result).getVisibility());
		assertTrue(rowsText(list(cares)).contains("老银手镯"));
		assertTrue(rowsText(list(cares)).contains("铜香炉"));
		assertEquals(View.GONE, cares.findViewById(R.id.load_more_text_view).getVisibility());
		// Index 1 is row 1/2 = 0, cell 1%2 = 1, which is the second good on the first row; it must
		// open care detail id 5.
		tapCell(list(cares), 1);
		Intent intent = next(cares, MarketCareDetailActivity.class);
		assertEquals(5, intent.getIntExtra("id", 0));
	}

	@Test
	public void caresKeywordFilterCategoryAndShare() {
		Activity cares = open(MarketCaresActivity.class);
		EditText edit = (EditText) cares.findViewById(R.id.edit_content);
		edit.setText("手镯");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> goodsCount(list(cares)) == 1);
		assertTrue(rowsText(list(cares)).contains("老银手镯"));

		// Searching with an empty keyword must bring both goods back, so a cleared keyword does
		// not stay in force.
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> goodsCount(list(cares)) == 2);

		cares.findViewById(R.id.btn_filter).performClick();
		Intent filter = shadowOf(cares).peekNextStartedActivity();
		assertEquals(MarketFilterActivity.class.getName(), filter.getComponent().getClassName());
		// The filter picker is started with the current sort, "default" on a fresh list.
		assertEquals("default", filter.getStringExtra("sort"));
		// A minimum price of 400 with an empty maximum leaves one good; the cheaper one is then
		// checked as gone.
		reloadWith(cares, new Intent().putExtra("sort", "price_asc").putExtra("price_min", "400").putExtra("price_max", ""), 1);
		assertFalse(rowsText(list(cares)).contains("铜香炉"));

		cares.findViewById(R.id.btn_filter).performClick();
		// A default sort with both prices empty restores the full count of 2.
		reloadWith(cares, new Intent().putExtra("sort", "default").putExtra("price_min", "").putExtra("price_max", ""), 2);

		cares.findViewById(R.id.btn_category).performClick();
		Intent category = shadowOf(cares).peekNextStartedActivity();
		assertEquals(MarketCategoryActivity.class.getName(), category.getComponent().getClassName());
		// The channel extra tells the category picker which catalog to load: "care" here,
		// "collection" for the collections list.
		assertEquals("care", category.getStringExtra("channel"));
		Bundle picked = new Bundle();
		picked.putString("category", "铜器");
		// The picked categories travel as a Bundle keyed by catalog; the count text then names the
		// pick and the number of goods it left.
		reloadWith(cares, new Intent().putExtra("categories", picked), 1);
		assertTrue(rowsText(list(cares)).contains("铜香炉"));
		assertEquals("已选择：铜器，共1件", text(cares, R.id.txt_count));
		assertEquals(View.VISIBLE, cares.findViewById(R.id.layout_result).getVisibility());

		cares.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void keywordWithNoMatchShowsAnEmptyList() {
		Activity collections = open(MarketCollectionsActivity.class);
		assertEquals(2, goodsCount(list(collections)));
		EditText edit = (EditText) collections.findViewById(R.id.edit_content);
		edit.setText("没有这件东西");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rowCount(list(collections)) == 0);
		// An empty search result shows an empty list and no toast, so it is not reported as an
		// error.
		assertNull(toast());
	}

	@Test
	public void collectionsListFiltersByCategoryAndOpensDetail() {
		Activity collections = open(MarketCollectionsActivity.class);
		assertEquals("藏家精选，一手好货", text(collections, R.id.txt_desc));
		assertTrue(rowsText(list(collections)).contains("明代铜鎏金佛像"));
		collections.findViewById(R.id.btn_category).performClick();
		Intent category = shadowOf(collections).peekNextStartedActivity();
		assertEquals("collection", category.getStringExtra("channel"));
		Bundle picked = new Bundle();
		picked.putString("dynasty", "宋");
		// The collections list filters on the "dynasty" key, not "category", and one good matches.
		reloadWith(collections, new Intent().putExtra("categories", picked), 1);
		assertEquals("已选择：宋，共1件", text(collections, R.id.txt_count));
		assertFalse(rowsText(list(collections)).contains("明代铜鎏金佛像"));
		tapCell(list(collections), 0);
		Intent intent = next(collections, MarketCollectionDetailActivity.class);
		assertEquals(7, intent.getIntExtra("id", 0));
	}

	/**
	 * performItemClick takes a flat position that also counts group header rows, so the packed
	 * group and child are converted first. For example, if group 0 is expanded with its two
	 * children, child (1, 0) sits at flat position 3, after header 0, its two children and header
	 * 1.
	 */
	private static void pick(ExpandableListView list, int group, int child) {
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list, pos, 0);
	}

	@Test
	public void categoryPicksOneCatalogPerKeyCleansAndCompletes() {
		Bundle start = new Bundle();
		start.putString("dynasty", "明");
		Intent intent = new Intent().putExtra("channel", "care").putExtra("categories", start);
		// The picker starts with a dynasty already picked, which must show in txt_category before
		// any click.
		Activity picker = Robolectric.buildActivity(MarketCategoryActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.list_view);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("分类", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("已选择：明", text(picker, R.id.txt_category));

		pick(list, 0, 0); // 分类: 银器
		// Both picks use child 0, but of different groups; the new dynasty replaces the starting
		// one because each key holds one catalog.
		pick(list, 1, 0); // 年代: 民国 replaces 明
		assertTrue(text(picker, R.id.txt_category).contains("银器"));
		assertTrue(text(picker, R.id.txt_category).contains("民国"));
		assertFalse(text(picker, R.id.txt_category).contains("明、"));
		// Picking the selected category again removes it instead of adding a second copy.
		pick(list, 0, 0); // again: 银器 off
		assertFalse(text(picker, R.id.txt_category).contains("银器"));

		picker.findViewById(R.id.btn_clean).performClick();
		assertEquals("", text(picker, R.id.txt_category));
		pick(list, 0, 1); // 铜器
		picker.findViewById(R.id.btn_complete).performClick();
		assertTrue(picker.isFinishing());
		// Only the category remains in the result, because clean emptied the whole selection
		// before the last pick.
		Bundle result = shadowOf(picker).getResultIntent().getBundleExtra("categories");
		assertEquals(1, result.size());
		assertEquals("铜器", result.getString("category"));
	}

	@Test
	public void filterPicksSortAndPriceResetsAndCompletes() {
		// A price_max of 900 arrives as a starting value, so reset has something to clear.
		Intent intent = new Intent().putExtra("sort", "default").putExtra("price_max", "900").putExtra("price_min", "");
		Activity filter = Robolectric.buildActivity(MarketFilterActivity.class, intent).setup().get();
		ListView list = list(filter);
		assertEquals(3, rowCount(list));
		// Selecting row 1 must leave exactly one check mark visible, on row 1, while row 0 loses
		// its mark.
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_select).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_select).getVisibility());
		// Reset empties the maximum price and moves the mark back to row 0, the default sort.
		filter.findViewById(R.id.btn_reset).performClick();
		assertEquals("", text(filter, R.id.edit_price_max));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_select).getVisibility());

		// Row 2 corresponds to the "price_asc" value asserted in the result.
		list.performItemClick(null, 2, 2);
		((EditText) filter.findViewById(R.id.edit_price_min)).setText(" 100 ");
		((EditText) filter.findViewById(R.id.edit_price_max)).setText("500");
		filter.findViewById(R.id.btn_complete).performClick();
		Intent result = shadowOf(filter).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("price_asc", result.getStringExtra("sort"));
		assertEquals("100", result.getStringExtra("price_min"));
		assertEquals("500", result.getStringExtra("price_max"));
	}
}
