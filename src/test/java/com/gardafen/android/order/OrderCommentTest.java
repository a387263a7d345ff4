/*
 * Tests the comment editor for a shop order the server reports as finished: opening it from the
 * order detail, its default stars, adding photos from the album picker or the camera, and
 * publishing. Each test sets the order's status on the test server before signing in, builds the
 * editor with the trade number as id, and waits until the first goods block exists. Photos are
 * added by tapping add photo, then a button in the dialog that follows, then feeding a result to
 * the request the editor started. After publishing, a second editor for the same order shows the
 * saved comment read-only, with its photo served from the server.
 */
package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardafen.android.DeviceMediaStore;
import com.gardafen.android.R;
import com.gardafen.android.activity.NativeAlbumSelectActivity;
import com.gardafen.android.activity.OrderCommentActivity;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.PreviewImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** O31-O33: commenting the goods of a finished shop order, with stars, text and photos. */
public class OrderCommentTest extends OrdersTestBase {

	private OrderCommentActivity openComment() {
		// The status is set before the screen is built, since the editor loads the order when it
		// starts.
		server.setOrderStatus(SHOP_ORDER, "finished");
		signInAlice();
		OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class,
				new Intent().putExtra("id", SHOP_ORDER)).setup().get();
		waitFor(() -> item(comment) != null);
		return comment;
	}

	/** The first goods block of the comment screen. */
	private static View item(Activity comment) {
		// getChildAt returns null until a block has been added, which the waits on loading rely
		// on.
		return ((ViewGroup) comment.findViewById(R.id.layout_comments)).getChildAt(0);
	}

	private static int photosShown(Activity comment) {
		ViewGroup images = (ViewGroup) item(comment).findViewById(R.id.layout_images);
		int shown = 0;
		for (int i = 0; i < images.getChildCount(); i++) {
			// A slot counts only when the image row and that slot's cover are both shown, so a
			// child with a hidden cover adds nothing.
			shown += images.isShown() && images.getChildAt(i).findViewById(R.id.img_cover).isShown() ? 1 : 0;
		}
		return shown;
	}

	private static int starsSelected(Activity comment) {
		ViewGroup stars = (ViewGroup) item(comment).findViewById(R.id.layout_score);
		int selected = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			// Stars are marked by their selected state; the count is the score shown.
			selected += stars.getChildAt(i).isSelected() ? 1 : 0;
		}
		return selected;
	}

	/** Taps add photo, then the dialog's button; returns the intent the screen started. */
	private static Intent addPhotoBy(Activity comment, int button) {
		item(comment).findViewById(R.id.btn_add).performClick();
		tapInDialog(button);
		// Returns the intent the editor started, or null when it started none.
		return next(comment);
	}

	private static void pickFromAlbum(Activity comment, String... paths) {
		Intent album = addPhotoBy(comment, R.id.btn_photo_library);
		ArrayList<String> images = new ArrayList<>();
		for (String path : paths) {
			images.add("file://" + path);
		}
		// The result is delivered to the album request itself, as the picker would return it.
		shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
	}

	@Test
	public void finishedShopOrderOpensTheCommentEditor() {
		server.setOrderStatus(SHOP_ORDER, "finished");
		signInAlice();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", SHOP_ORDER)).setup().get();
		waitFor(() -> detail.findViewById(R.id.btn_comment).isShown());
		detail.findViewById(R.id.btn_comment).performClick();
		// The detail screen passes the trade number on as the id extra.
		Intent intent = next(detail, OrderCommentActivity.class);
		assertEquals(SHOP_ORDER, intent.getStringExtra("id"));

		// A separate editor is then built directly, to check its starting state.
		OrderCommentActivity comment = openComment();
		assertTrue(visibleText(item(comment)).contains("和田玉平安扣"));
		// Five stars are selected before any tap.
		assertEquals(5, starsSelected(comment));
		assertEquals(0, photosShown(comment));
		assertTrue(comment.findViewById(R.id.btn_complete).isShown());
	}

	@Test
	public void photosComeFromAlbumOrCameraAndTapDeletes() {
		OrderCommentActivity comment = openComment();
		Intent album = addPhotoBy(comment, R.id.btn_photo_library);
		assertEquals(NativeAlbumSelectActivity.class.getName(), album.getComponent().getClassName());
		// Four photos may be chosen while none is attached.
		assertEquals(4, album.getIntExtra("max_photo_count", 0));
		ArrayList<String> images = new ArrayList<>();
		images.add("file:///sdcard/DCIM/a.jpg");
		images.add("file:///sdcard/DCIM/b.jpg");
		shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		assertEquals(2, photosShown(comment));

		// The device's media store, which the camera intent's file is handed to.
		DeviceMediaStore.install();
		Intent camera = addPhotoBy(comment, R.id.btn_image_capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no intent, yet a third photo still appears.
		shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, photosShown(comment));
		// With three photos attached, the album may add only 4 − 3 = 1 more.
		assertEquals(1, addPhotoBy(comment, R.id.btn_photo_library).getIntExtra("max_photo_count", 0));

		ViewGroup slots = (ViewGroup) item(comment).findViewById(R.id.layout_images);
		// Tapping a cover opens a dialog, and delete removes that photo.
		slots.getChildAt(0).findViewById(R.id.img_cover).performClick();
		tapInDialog(R.id.btn_delete);
		assertEquals(2, photosShown(comment));
	}

	/** The system may recreate the screen while the album is open; the picked photo still arrives. */
	@Test
	public void albumPhotoReachesTheScreenRecreatedMeanwhile() {
		server.setOrderStatus(SHOP_ORDER, "finished");
		signInAlice();
		// The controller is kept so that the editor can be recreated after the album request is
		// made.
		ActivityController<OrderCommentActivity> controller = Robolectric.buildActivity(OrderCommentActivity.class,
				new Intent().putExtra("id", SHOP_ORDER)).setup();
		waitFor(() -> item(controller.get()) != null);
		Intent album = addPhotoBy(controller.get(), R.id.btn_photo_library);
		// Recreation happens while the album is open; the result is then handed to the new
		// instance under the request the old one started.
		OrderCommentActivity comment = controller.recreate().get();
		ArrayList<String> images = new ArrayList<>();
		images.add("file:///sdcard/DCIM/a.jpg");
		shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		// The recreated editor loads its order again, so the first block is waited for once more.
		waitFor(() -> item(comment) != null);
		assertEquals(1, photosShown(comment));
	}

	@Test
	public void completeUploadsThePhotoAndPublishesTheComment() throws Exception {
		// A real image file, so the upload has bytes to send.
		File photo = seedPhoto("comment.png");
		OrderCommentActivity comment = openComment();
		((EditText) item(comment).findViewById(R.id.edit_content)).setText("  玉质温润，很满意 ");
		((ViewGroup) item(comment).findViewById(R.id.layout_score)).getChildAt(3).performClick();
		// Tapping the fourth star, index 3, leaves four selected.
		assertEquals(4, starsSelected(comment));
		pickFromAlbum(comment, photo.getAbsolutePath());

		comment.findViewById(R.id.btn_complete).performClick();
		// Publishing ends the editor, and a toast confirms it.
		waitFor(comment::isFinishing);
		assertEquals("评价成功", toast());

		// Opened again, the comment is read-only: its stars, text and the uploaded photo.
		OrderCommentActivity again = Robolectric.buildActivity(OrderCommentActivity.class,
				new Intent().putExtra("id", SHOP_ORDER)).setup().get();
		waitFor(() -> item(again) != null);
		// The complete button is hidden for a published comment.
		assertFalse(again.findViewById(R.id.btn_complete).isShown());
		assertTrue(visibleText(item(again)).contains("玉质温润，很满意"));
		assertEquals(4, starsSelected(again));
		assertEquals(1, photosShown(again));
		((ViewGroup) item(again).findViewById(R.id.layout_images)).getChildAt(0).findViewById(R.id.img_cover).performClick();
		Intent preview = next(again, PreviewImageActivity.class);
		String url = preview.getStringArrayListExtra("images").get(0);
		// The preview gets the photo's address on the server, and fetching it answers 200, so the
		// uploaded file is stored there.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/files/app/"));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void completeWithoutTextShowsTheServerMessageAndStays() {
		OrderCommentActivity comment = openComment();
		// Publishing without text brings back the server's message as a toast, and the editor
		// stays open.
		comment.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> "请填写评价内容".equals(toast()));
		assertFalse(comment.isFinishing());
	}
}
