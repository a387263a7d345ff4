/*
 * Drives the collections tab against the test server: the grid's first page and load-more, opening
 * a detail, the camera and album paths into the publish screen, and the drafts screen. Each test
 * opens a fresh tab through openTab, which returns only once the grid shows a row and layout has
 * settled.
 */
package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.CollectionDraftsActivity;
import com.gardafen.android.activity.CollectionPublishActivity;
import com.gardafen.android.activity.CollectionsActivity;
import com.gardafen.android.activity.NativeAlbumSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/** C1-C3: the collections tab. */
public class CollectionsTest extends CommunityTestBase {

	private static Activity openTab() {
		Activity tab = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
		AdapterView<?> grid = tab.findViewById(R.id.grid_view);
		// Rows come from the server after setup, so the grid stays empty until the reply is bound;
		// settle then lets layout run so screenText sees drawn rows.
		waitFor(() -> rowCount(grid) > 0);
		settle();
		return tab;
	}

	@Test
	public void gridLoadsMoreAndOpensDetail() throws Exception {
		for (int i = 0; i < 9; i++) {
			bobPublishes("旧藏" + i, "杂项");
		}
		Activity tab = openTab();
		AdapterView<?> grid = tab.findViewById(R.id.grid_view);
		// With nine extra collections the first page stops at 10 rows. Loading more brings the
		// total to 12, so the last row is index 11, which holds collection 101.
		assertEquals(10, rowCount(grid));
		assertTrue(screenText(tab).contains("旧藏8"));

		loadMore(grid);
		waitFor(() -> rowCount(grid) == 12);

		grid.performItemClick(null, 11, 0);
		// The default 0 makes a missing id fail the check instead of passing it.
		assertEquals(101, next(tab, CollectionDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void publishByCameraOrAlbumOpensPublishScreen() throws Exception {
		Activity tab = openTab();
		tab.findViewById(R.id.btn_publish).performClick();
		tapInDialog(R.id.btn_publish_identify);
		tapInDialog(R.id.btn_image_capture);
		answerCamera(tab);
		// The photo is the file the media store scanned for the camera intent, so the publish
		// screen must get that same path as a file URI.
		String photo = media.scanned().getPath();
		Intent publish = next(tab, CollectionPublishActivity.class);
		assertTrue(publish.getBooleanExtra("is_identifiable", false));
		assertEquals(Arrays.asList("file://" + photo), publish.getStringArrayListExtra("images"));

		tab.findViewById(R.id.btn_publish).performClick();
		tapInDialog(R.id.btn_publish_collection);
		tapInDialog(R.id.btn_photo_library);
		Intent album = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(NativeAlbumSelectActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(8, album.getIntExtra("max_photo_count", 0));
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList("file:///sdcard/DCIM/a.jpg", "file:///sdcard/DCIM/b.jpg"));
		shadowOf(tab).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picked));
		publish = next(tab, CollectionPublishActivity.class);
		// The default is true here, so the check passes only if the album path sets the flag to
		// false explicitly.
		assertEquals(false, publish.getBooleanExtra("is_identifiable", true));
		assertEquals(picked, publish.getStringArrayListExtra("images"));
	}

	@Test
	public void draftsScreenOpensEmpty() {
		Activity tab = openTab();
		tab.findViewById(R.id.btn_publish).performClick();
		tapInDialog(R.id.btn_publish_draft);
		Activity drafts = open(next(tab, CollectionDraftsActivity.class));
		assertEquals(0, rowCount((AdapterView<?>) drafts.findViewById(R.id.list_view)));
	}
}
