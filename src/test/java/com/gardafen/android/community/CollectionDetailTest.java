/*
 * Exercises the collection detail screen against the test server from CommunityTestBase. It covers
 * counts, the valuation range, owner-dependent buttons, paging of related items, favourite and
 * follow toggles, the valuation dialog, share, and the intents started from photos, tags, related
 * items, comments and edit. openDetail builds the activity directly and waits until the scroll
 * view is visible, which marks the first load as done. Several tests keep the detail open while
 * another screen changes data, then wait for the detail to reload.
 */
package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.CollectionPublishActivity;
import com.gardafen.android.activity.CommentActivity;
import com.gardafen.android.activity.PreviewImageActivity;
import com.gardafen.android.activity.SearchResultActivity;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** C13-C20: the collection detail screen. */
public class CollectionDetailTest extends CommunityTestBase {

	private static Activity openDetail(int id) {
		// setup() runs the activity through create, start and resume, which starts the load.
		Activity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The scroll view turns visible only after the detail is filled, so this waits for the
		// first response; settle() then drains the remaining work.
		waitFor(() -> detail.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		settle();
		return detail;
	}

	@Test
	public void openShowsPhotosCountsValuationOwnerTagsCommentsAndRelated() {
		// Signs in as a user who does not own collection 101, so the non-owner buttons apply.
		signIn("13800000003", "carol123");
		Activity detail = openDetail(101);
		assertEquals("祖传青花盘，求鉴定", text(detail, R.id.txt_name));
		assertEquals("艾丽丝", text(detail, R.id.txt_user_name));
		assertEquals("2", text(detail, R.id.txt_comments_count));
		assertEquals("1", text(detail, R.id.txt_favourite_count));
		// The range prints low then high, each with a "¥ " prefix, thousands separators and two
		// decimals.
		assertEquals("¥ 3,000.00 ~ ¥ 5,000.00", text(detail, R.id.txt_valuation));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.layout_images)).getChildCount());
		assertEquals("青花\n瓷器\n", visibleText(detail.findViewById(R.id.layout_tags)));
		String comments = visibleText(detail.findViewById(R.id.layout_comments));
		assertTrue(comments, comments.contains("看着像清晚期的") && comments.contains("釉面很漂亮"));
		// Only two related collections exist before any are added.
		assertEquals(2, rowCount((AdapterView<?>) detail.findViewById(R.id.grid_view)));
		// Not the owner: favourite and follow, no edit.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_favourite).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_follow).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_edit).getVisibility());
	}

	@Test
	public void relatedLoadsMorePages() throws Exception {
		// Ten more collections with the same tag push the related list past one page.
		for (int i = 0; i < 10; i++) {
			bobPublishes("相关" + i, "青花");
		}
		signIn("13800000003", "carol123");
		Activity detail = openDetail(101);
		AdapterView<?> grid = detail.findViewById(R.id.grid_view);
		// The first page holds 10 rows; loading more reaches all 12 related collections (2 seeded
		// plus 10 added).
		assertEquals(10, rowCount(grid));
		loadMore(grid);
		waitFor(() -> rowCount(grid) == 12);
	}

	@Test
	public void likeThenUnlike() {
		signIn("13800000003", "carol123");
		Activity detail = openDetail(101);
		detail.findViewById(R.id.btn_favourite).performClick();
		// The count goes from 1 to 2 and the icon switches on; the second click reverses both.
		waitFor(() -> "2".equals(text(detail, R.id.txt_favourite_count)));
		assertEquals(R.drawable.btn_navigation_favourite_on, iconOf(detail.findViewById(R.id.btn_favourite)));
		detail.findViewById(R.id.btn_favourite).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.txt_favourite_count)));
		assertEquals(R.drawable.btn_navigation_favourite_off, iconOf(detail.findViewById(R.id.btn_favourite)));
	}

	@Test
	public void followOwnerThenUnfollow() {
		signIn("13800000003", "carol123");
		Activity detail = openDetail(101);
		assertEquals(R.drawable.icon_follow_off, iconOf(detail.findViewById(R.id.btn_follow)));
		detail.findViewById(R.id.btn_follow).performClick();
		// Alice follows carol already: they now follow each other.
		waitFor(() -> iconOf(detail.findViewById(R.id.btn_follow)) == R.drawable.icon_follow_each);
		// The server keeps it: a fresh open shows it so.
		assertEquals(R.drawable.icon_follow_each, iconOf(openDetail(101).findViewById(R.id.btn_follow)));
		// A second click unfollows, and the icon returns to the plain off state.
		detail.findViewById(R.id.btn_follow).performClick();
		waitFor(() -> iconOf(detail.findViewById(R.id.btn_follow)) == R.drawable.icon_follow_off);
	}

	@Test
	public void wishValuationUpdatesTheRange() {
		signIn("13800000003", "carol123");
		Activity detail = openDetail(101);
		detail.findViewById(R.id.btn_valuation).performClick();
		EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_valuation);
		// Pressing done submits the wish; the high end moves from 5,000 to 8,000 while the low end
		// stays at 3,000.
		edit.setText("8000");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> "¥ 3,000.00 ~ ¥ 8,000.00".equals(text(detail, R.id.txt_valuation)));
	}

	@Test
	public void wishOnACollectionNotOpenForValuationShowsTheRefusal() {
		signInAlice();
		Activity detail = openDetail(102);
		// Collection 102 hides the range, yet the valuation button still opens the dialog, and the
		// server's refusal appears as a toast.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_valuation).getVisibility());
		detail.findViewById(R.id.btn_valuation).performClick();
		EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_valuation);
		edit.setText("100");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> "该藏品未开放估值".equals(toast()));
	}

	@Test
	public void shareEditAndOwner() {
		// Signs in as the owner of 101, so share, edit and the owner checks apply.
		signInAlice();
		Activity detail = openDetail(101);
		detail.findViewById(R.id.btn_share).performClick();
		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_share_wechat).performClick();
		// Tapping the WeChat share target ends in the success toast.
		waitFor(() -> "分享成功".equals(toast()));

		// The owner sees edit and no favourite/follow.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_favourite).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_follow).getVisibility());
		detail.findViewById(R.id.btn_edit).performClick();
		// Edit passes the collection id as an int; the owner row passes the user id as a string.
		assertEquals(101, next(detail, CollectionPublishActivity.class).getIntExtra("id", 0));
		detail.findViewById(R.id.layout_user).performClick();
		assertEquals("10001", next(detail, UserDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void photoTagAndRelatedOpenTheirScreens() {
		signInAlice();
		Activity detail = openDetail(101);
		ViewGroup images = detail.findViewById(R.id.layout_images);
		// Tapping the second photo opens the preview at index 1 with both photo URLs, served from
		// /files/ under the server's base URL.
		images.getChildAt(1).findViewById(R.id.img_cover).performClick();
		Intent preview = next(detail, PreviewImageActivity.class);
		assertEquals(1, preview.getIntExtra("index", -1));
		assertEquals(2, preview.getStringArrayListExtra("images").size());
		assertTrue(preview.getStringArrayListExtra("images").get(1).startsWith(server.getBaseUrl() + "/files/"));

		((ViewGroup) detail.findViewById(R.id.layout_tags)).getChildAt(1).performClick();
		// Tag index 1 opens a search with that tag as the keyword.
		assertEquals("瓷器", next(detail, SearchResultActivity.class).getStringExtra("keyword"));

		AdapterView<?> grid = detail.findViewById(R.id.grid_view);
		// Clicks by position with a null view; the related order is not fixed, so either other
		// collection is accepted.
		grid.performItemClick(null, 0, 0);
		int related = next(detail, CollectionDetailActivity.class).getIntExtra("id", 0);
		assertTrue(related == 102 || related == 103);
	}

	@Test
	public void commentsOpenAndReloadAndDeleteClosesTheDetail() {
		signInAlice();
		Activity detail = openDetail(101);
		detail.findViewById(R.id.btn_comment).performClick();
		Intent comments = next(detail, CommentActivity.class);
		// Comments are addressed by a target type and id, here the collection and 101.
		assertEquals("Collection", comments.getStringExtra("target_type"));
		assertEquals(101, comments.getIntExtra("target_id", 0));

		// Opens the comment screen from that intent and sends a comment through the IME send
		// action.
		Activity comment = open(comments);
		EditText edit = comment.findViewById(R.id.edit_content);
		edit.setText("谢谢各位");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The detail heard UPDATE_COMMENT and reloaded its count.
		waitFor(() -> "3".equals(text(detail, R.id.txt_comments_count)));

		// Opens edit from the still-open detail; deleting there and confirming must also finish
		// the detail.
		detail.findViewById(R.id.btn_edit).performClick();
		Activity publish = open(next(detail, CollectionPublishActivity.class));
		waitFor(() -> ((TextView) publish.findViewById(R.id.txt_desc)).getText().length() > 0);
		publish.findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor(detail::isFinishing);
	}
}
