/*
 * Exercises the comments screen for collection 101: listing and paging, sending when signed in or
 * out, replying to a row, mentioning a friend picked on the contacts screen and inserting an
 * emoji. openComments starts CommentActivity with the target type and id as extras and waits until
 * the list holds the expected count. For 101 that count is two before a test posts any comments.
 * The row and input helpers read back a bound row's text and the edit box.
 */
package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CommentActivity;
import com.gardafen.android.activity.UserContactActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** C21-C23: the comments screen. */
public class CommentTest extends CommunityTestBase {

	private static Activity openComments(int collectionId, int expected) {
		Activity comments = Robolectric.buildActivity(CommentActivity.class, new Intent()
				.putExtra("target_type", "Collection").putExtra("target_id", collectionId)).setup().get();
		ListView list = comments.findViewById(R.id.list_view);
		waitFor(() -> rowCount(list) == expected);
		return comments;
	}

	private static String row(Activity comments, int position) {
		ListView list = comments.findViewById(R.id.list_view);
		return visibleText(row(list, position));
	}

	private static EditText input(Activity comments) {
		return comments.findViewById(R.id.edit_content);
	}

	@Test
	public void listShowsCommentsAndLoadsMore() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten comments from bob on top of the two already there make 12 in all: the first page
			// shows 10, and loading more shows the last 2.
			call("POST", "/api/v3/comments/create", "token-bob", "10002", new JSONObject().put("target_type", "Collection")
					.put("target_id", 101).put("comment", new JSONObject().put("body", "第" + i + "条")));
		}
		Activity comments = openComments(101, 10);
		// Row 0 is still a comment that was there before, so the newly posted ones sort after it.
		assertTrue(row(comments, 0).contains("看着像清晚期的"));
		assertTrue(row(comments, 0).contains("墨古斋主人"));
		loadMore(comments.findViewById(R.id.list_view));
		waitFor(() -> rowCount((AdapterView<?>) comments.findViewById(R.id.list_view)) == 12);
	}

	@Test
	public void sendAppendsTheCommentAndTellsOthers() {
		signInAlice();
		Activity comments = openComments(101, 2);
		// The input has surrounding spaces. The row only has to contain the words, and the box
		// must be empty after the send.
		input(comments).setText("  多谢指点 ");
		input(comments).onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> rowCount((AdapterView<?>) comments.findViewById(R.id.list_view)) == 3);
		assertTrue(row(comments, 2).contains("多谢指点"));
		assertEquals("", input(comments).getText().toString());

		// Other broadcasts may have been sent earlier in the run, so only the last one is checked.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.gardafen.android.UPDATE_COMMENT", update.getAction());
		assertEquals(101, update.getIntExtra("target_id", 0));
		assertEquals("Collection", update.getStringExtra("target_type"));
	}

	@Test
	public void sendWhenSignedOutShowsTheRefusal() {
		Activity comments = openComments(101, 2);
		input(comments).setText("路过");
		input(comments).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// A refused send leaves the list at two rows and keeps the typed text in the box.
		waitFor(() -> "请先登录".equals(toast()));
		assertEquals(2, rowCount((AdapterView<?>) comments.findViewById(R.id.list_view)));
		assertEquals("路过", input(comments).getText().toString());
	}

	@Test
	public void replyMentionAndEmojiPanel() {
		signInAlice();
		Activity comments = openComments(101, 2);
		ListView list = comments.findViewById(R.id.list_view);

		// Tap bob's comment: the next one replies to it.
		list.performItemClick(null, 0, 0);
		// The hint names the tapped comment's author. It returns to the plain prompt once the
		// reply is sent.
		assertEquals("回复 墨古斋主人", input(comments).getHint().toString());

		// @ picks a friend on UserContact.
		comments.findViewById(R.id.btn_at).performClick();
		// The @ button starts the contacts screen for a result. Its intent is opened as a real
		// activity, and the pick is fed back to the comments screen.
		Intent contactIntent = shadowOf(comments).getNextStartedActivityForResult().intent;
		assertEquals(UserContactActivity.class.getName(), contactIntent.getComponent().getClassName());
		Activity contact = open(contactIntent);
		ListView friends = contact.findViewById(R.id.list_view);
		// Alice's friends are the two she follows; the first is carol (村馆).
		waitFor(() -> rowCount(friends) == 2);
		friends.performItemClick(null, 0, 0);
		returnResult(contact, comments, contactIntent);
		// The mention is the friend's name with the id in brackets, plus a trailing space that the
		// emoji added next follows.
		assertEquals("@村馆(10003) ", input(comments).getText().toString());

		// The emoji panel takes the keyboard's place; a face goes into the text.
		comments.findViewById(R.id.btn_face).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.layout_face).getVisibility());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.btn_keyboard).getVisibility());
		assertEquals(View.GONE, comments.findViewById(R.id.btn_face).getVisibility());
		// settle runs the layout frames before the pager's first child, the grid of faces, is
		// read.
		settle();
		ViewGroup pager = comments.findViewById(R.id.view_pager);
		GridView faces = (GridView) pager.getChildAt(0);
		faces.performItemClick(null, 0, 0);
		assertEquals("@村馆(10003) [smile]", input(comments).getText().toString());
		comments.findViewById(R.id.btn_send).performClick();
		waitFor(() -> rowCount(list) == 3);
		// A reply is stored with the replied-to name in front, then the full-width colon and the
		// text as typed.
		assertEquals(true, row(comments, 2).contains("回复 墨古斋主人：@村馆(10003) [smile]"));
		assertEquals("写评论…", input(comments).getHint().toString());

		comments.findViewById(R.id.btn_keyboard).performClick();
		assertEquals(View.GONE, comments.findViewById(R.id.layout_face).getVisibility());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.btn_face).getVisibility());
	}
}
