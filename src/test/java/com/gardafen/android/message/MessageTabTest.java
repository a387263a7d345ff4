package com.gardafen.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.activity.MessageActivity;
import com.gardafen.android.activity.UserContactActivity;
import com.gardafen.android.widget.SegmentBar;
import com.gotye.api.GotyeAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** X1-X5: the message tab, its chat sessions and its notifications. */
public class MessageTabTest extends MessageTestBase {

	private Activity openTab() {
		aliceSignedIn();
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	private ListView list(Activity tab) {
		return (ListView) tab.findViewById(R.id.layout_content).findViewById(R.id.list_view);
	}

	private int sessions(Activity tab) {
		return list(tab).getAdapter().getCount() - list(tab).getFooterViewsCount();
	}

	@Test
	public void contactPickedFromTheTabOpensAChatWithThem() {
		Activity tab = openTab();
		tab.findViewById(R.id.btn_contact).performClick();
		Intent contacts = next(tab, UserContactActivity.class);

		shadowOf(tab).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("id", BOB).putExtra("name", "墨古斋主人"));
		Intent chat = next(tab, ChatActivity.class);
		assertEquals(BOB, chat.getStringExtra("account"));
		assertEquals("墨古斋主人", chat.getStringExtra("name"));
	}

	@Test
	public void receivedMessageShowsAsASessionWithItsUnreadCountAndOpensTheChat() throws Exception {
		Activity tab = openTab();
		bobSays("明天见");
		waitFor(() -> screenText(tab).contains("明天见") && screenText(tab).contains("墨古斋主人"));
		TextView count = (TextView) list(tab).getChildAt(0).findViewById(R.id.txt_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());

		list(tab).performItemClick(list(tab).getChildAt(0), 0, 0);
		Intent chat = next(tab, ChatActivity.class);
		assertEquals(BOB, chat.getStringExtra("account"));
		assertEquals("墨古斋主人", chat.getStringExtra("name"));
	}

	@Test
	public void longPressDeletesTheSessionAndItsUnreadCount() throws Exception {
		Activity tab = openTab();
		bobSays("在吗");
		waitFor(() -> sessions(tab) == 1);

		assertTrue(list(tab).getChildAt(0).performLongClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_delete).performClick();
		waitFor(() -> sessions(tab) == 0);
		assertFalse(dialog.isShowing());
		assertEquals(0, GotyeAPI.getInstance().getTotalUnreadMessageCount());
		assertTrue(broadcast("com.gardafen.android.UPDATE_UNREAD"));
	}

	@Test
	public void notificationsPageListsBodiesAndTimesAndLoadsMore() throws Exception {
		// Bob comments on alice's collection 101 ten times: with her two, twelve notifications, two pages.
		for (int i = 0; i < 10; i++) {
			call("POST", "/api/v3/comments/create", "token-bob", BOB, new JSONObject().put("target_type", "Collection")
					.put("target_id", 101).put("comment", new JSONObject().put("body", "好藏品" + i)));
		}
		Activity tab = openTab();
		((SegmentBar) tab.findViewById(R.id.segment_bar)).getChildAt(1).performClick();
		waitFor(() -> screenText(tab).contains("好藏品9"));
		assertTrue(screenText(tab).contains("墨古斋主人 评论了你的藏品：好藏品9"));
		ListView list = list(tab);
		assertEquals(10, rowCount(list));
		// "More" at the foot loads page 2, which ends with the oldest seeded notification.
		list.findViewById(R.id.load_more_text_view).performClick();
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
		list.setSelection(11);
		waitFor(() -> visibleText(list).contains("墨古斋主人 关注了你"));
	}
}
