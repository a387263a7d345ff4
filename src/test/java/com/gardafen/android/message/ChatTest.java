package com.gardafen.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.activity.PreviewImageActivity;
import com.gardafen.android.DeviceMediaStore;
import com.gotye.api.GotyeAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/** X6-X10: a chat between alice (signed in) and bob (played through the relay). */
public class ChatTest extends MessageTestBase {

	private Activity openChat() {
		Intent intent = new Intent().putExtra("name", "墨古斋主人").putExtra("account", BOB);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static int messages(Activity chat) {
		return rowCount((ListView) chat.findViewById(R.id.list_view));
	}

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void openingShowsTheHistoryAndReadsIt() throws Exception {
		aliceSignedIn();
		bobSays("第一条");
		waitFor(() -> GotyeAPI.getInstance().getTotalUnreadMessageCount() == 1);

		Activity chat = openChat();
		waitFor(() -> screenText(chat).contains("第一条"));
		assertTrue(screenText(chat).startsWith("墨古斋主人\n"));
		assertEquals(0, GotyeAPI.getInstance().getTotalUnreadMessageCount());
		assertTrue(broadcast("com.gardafen.android.UPDATE_UNREAD"));

		// A message arriving while the chat is open is added and read at once.
		bobSays("第二条");
		waitFor(() -> screenText(chat).contains("第二条"));
		assertEquals(0, GotyeAPI.getInstance().getTotalUnreadMessageCount());
	}

	@Test
	public void sendsTextFromTheKeyboardAndEmojiFromThePanel() throws Exception {
		aliceSignedIn();
		Activity chat = openChat();
		EditText edit = (EditText) chat.findViewById(R.id.edit_content);
		edit.setText("你好，明天见");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("", edit.getText().toString());
		assertEquals("你好，明天见", lastToBob(1).getString("text"));
		waitFor(() -> screenText(chat).contains("你好，明天见"));

		chat.findViewById(R.id.btn_message_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.view_pager)).getChildAt(0);
		page.performItemClick(page.getChildAt(0), 0, 0);
		assertEquals("[smile]", edit.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("[smile]", lastToBob(2).getString("text"));
		assertEquals(2, messages(chat));
	}

	@Test
	public void holdingToTalkSendsVoiceAndDraggingUpCancels() throws Exception {
		aliceSignedIn();
		Activity chat = openChat();
		chat.findViewById(R.id.btn_message_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Button speak = (Button) chat.findViewById(R.id.btn_message_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.edit_content).getVisibility());

		touch(speak, MotionEvent.ACTION_DOWN, 100);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_recording).getVisibility());
		touch(speak, MotionEvent.ACTION_UP, 100);
		JSONObject voice = lastToBob(1);
		assertEquals("audio", voice.getString("type"));
		assertFalse(voice.getString("media_url").isEmpty());
		assertEquals(1, messages(chat));

		assertTrue(speak.getHeight() > 0);
		touch(speak, MotionEvent.ACTION_DOWN, 500);
		touch(speak, MotionEvent.ACTION_MOVE, 500 - speak.getHeight() - 1);
		touch(speak, MotionEvent.ACTION_UP, 500 - speak.getHeight() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, messages(chat));
		assertEquals(1, inbox(BOB).length());
	}

	@Test
	public void sendsAnImageFromTheGalleryAndFromTheCamera() throws Exception {
		DeviceMediaStore gallery = DeviceMediaStore.install();
		aliceSignedIn();
		Activity chat = openChat();
		chat.findViewById(R.id.btn_message_image).performClick();
		tapInDialog(R.id.btn_photo_library);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(seedPhoto("pick.png"), 1)));
		JSONObject image = lastToBob(1);
		assertEquals("image", image.getString("type"));
		assertFalse(image.getString("media_url").isEmpty());

		chat.findViewById(R.id.btn_message_image).performClick();
		tapInDialog(R.id.btn_image_capture);
		answerCamera(chat);
		assertEquals("image", lastToBob(2).getString("type"));
		assertEquals(2, messages(chat));
	}

	@Test
	public void tappingAnImageDownloadsAndPreviewsItAndTappingVoicePlaysIt() throws Exception {
		aliceSignedIn();
		bobSends("image", png(), 0);
		bobSends("audio", new byte[800], 3000);
		waitFor(() -> GotyeAPI.getInstance().getTotalUnreadMessageCount() == 2);
		Activity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.list_view);
		waitFor(() -> list.findViewById(R.id.layout_voice) != null);

		list.findViewById(R.id.img_cover).performClick();
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Intent preview = next(chat, PreviewImageActivity.class);
		String image = preview.getStringArrayListExtra("images").get(0);
		assertTrue(image.startsWith("file://") && new File(Uri.parse(image).getPath()).isFile());

		list.findViewById(R.id.layout_voice).performClick();
		waitFor(() -> playIcon(list) == R.drawable.img_message_received_voice);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> playIcon(list) == R.drawable.img_message_received_play);
	}

	private static int playIcon(ListView list) {
		return iconOf(list.findViewById(R.id.img_play));
	}
}
