package com.gardafen.android.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.DeviceMediaStore;
import com.gardafen.android.R;
import com.gardafen.android.activity.AccountSettingActivity;
import com.gardafen.android.activity.CollectionPublishActivity;
import com.gardafen.android.activity.NativeAlbumSelectActivity;
import com.gardafen.android.activity.NativePhotoPreviewActivity;
import com.gardafen.android.activity.NativePhotoSelectActivity;
import com.gardafen.android.activity.PreviewImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A9-A14: the album, photo select and photo preview screens over MediaStore, image preview, photo helpers, DeleteDialog. */
public class PhotoTest extends AppTestBase {

	private static String uri(File file) {
		return "file://" + file.getAbsolutePath();
	}

	private static void tap(AbsListView list, int position) {
		// Passes the laid-out child at the same index, so position must be a child currently on
		// screen; the item id is the position too.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Keeps argument order, so the resulting list order is the order the files were given.
	 */
	private static Intent photos(File... files) {
		ArrayList<String> images = new ArrayList<String>();
		for (File file : files) {
			images.add(uri(file));
		}
		// Used both as a launch intent and as a returned result, since both sides read the same
		// "images" extra.
		return new Intent().putStringArrayListExtra("images", images);
	}

	@Test
	public void albumsGroupTheMediaStoreImagesByFolderAndReturnThePick() throws Exception {
		DeviceMediaStore store = DeviceMediaStore.install();
		File older = seedPhoto("DCIM/Camera/a.png");
		File newer = seedPhoto("DCIM/Camera/b.png");
		File saved = seedPhoto("Download/c.png");
		// With 100, 300 and 200, b.png (300) sorts before a.png (100) inside Camera, and Camera's
		// newest (300) puts it above Download (200).
		store.add(older, 100);
		store.add(newer, 300);
		store.add(saved, 200);

		Activity albums = open(NativeAlbumSelectActivity.class, new Intent().putExtra("max_photo_count", 8));
		// Row 0 is the all-photos entry with all 3 images, followed by one row per folder with its
		// count, so position 1 is Camera.
		assertEquals("最近照片\n(3)\nCamera\n(2)\nDownload\n(1)\n", visibleText(albums.findViewById(R.id.list_view)));

		tap((AbsListView) albums.findViewById(R.id.list_view), 1);
		Intent grid = next(albums, NativePhotoSelectActivity.class);
		// Newer before older, following the larger number given to store.add.
		assertEquals(Arrays.asList(uri(newer), uri(older)), grid.getStringArrayListExtra("images"));
		assertEquals("Camera", grid.getStringExtra("title"));
		// The limit given to the album screen passes unchanged to the grid.
		assertEquals(8, grid.getIntExtra("max_photo_count", 0));

		// Feeding the grid's OK result back makes the album screen finish and forward the same
		// images list as its own result.
		shadowOf(albums).receiveResult(grid, Activity.RESULT_OK, photos(newer));
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		assertEquals(Arrays.asList(uri(newer)), shadowOf(albums).getResultIntent().getStringArrayListExtra("images"));
	}

	@Test
	public void photoSelectTogglesUpToTheLimitOpensThePreviewAndReturnsTheSelected() throws Exception {
		File a = seedPhoto("DCIM/a.png");
		File b = seedPhoto("DCIM/b.png");
		File c = seedPhoto("DCIM/c.png");
		// Three photos with a limit of 2, so the third selection must be refused.
		Activity select = open(NativePhotoSelectActivity.class, photos(a, b, c).putExtra("title", "DCIM").putExtra("max_photo_count", 2));
		GridView grid = (GridView) select.findViewById(R.id.grid_view);
		// The header shows the title, then selected/limit; complete stays disabled while nothing
		// is selected.
		assertTrue(screenText(select).contains("DCIM\n0/2\n"));
		assertFalse(select.findViewById(R.id.btn_complete).isEnabled());

		grid.getChildAt(0).findViewById(R.id.img_select).performClick();
		grid.getChildAt(2).findViewById(R.id.img_select).performClick();
		// Idles the main looper so pending work runs before the counter text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screenText(select).contains("2/2\n"));
		// At 2/2 the third toggle shows the limit alert and leaves the selection unchanged, as the
		// selects array below confirms.
		grid.getChildAt(1).findViewById(R.id.img_select).performClick();
		assertEquals("最多只能选择2张照片", alert());

		// Tapping the cell body rather than its check opens the preview at that index, carrying
		// one flag per photo.
		tap(grid, 1);
		Intent preview = next(select, NativePhotoPreviewActivity.class);
		assertEquals(1, preview.getIntExtra("index", -1));
		assertEquals(2, preview.getIntExtra("selected_photo_count", 0));
		assertArrayEquals(new boolean[] {true, false, true}, preview.getBooleanArrayExtra("selects"));

		// Complete returns only the selected images, in grid order: a and c.
		select.findViewById(R.id.btn_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(Arrays.asList(uri(a), uri(c)), shadowOf(select).getResultIntent().getStringArrayListExtra("images"));
	}

	@Test
	public void photoPreviewSwipesTogglesAtTheLimitAndHandsTheSelectionBack() throws Exception {
		File a = seedPhoto("DCIM/a.png");
		File b = seedPhoto("DCIM/b.png");
		File c = seedPhoto("DCIM/c.png");
		// One base intent is reused for two launches; each launch adds a fresh all-false selects
		// array so the runs share no state.
		Intent intent = photos(a, b, c).putExtra("index", 1).putExtra("max_photo_count", 1).putExtra("selected_photo_count", 0);
		Activity preview = open(NativePhotoPreviewActivity.class, new Intent(intent).putExtra("selects", new boolean[3]));
		ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());

		// The check follows the current page, so after moving to page 2 and selecting, the counter
		// reads 1/1 against the limit of 1.
		pager.setCurrentItem(2);
		preview.findViewById(R.id.img_select).performClick();
		assertTrue(preview.findViewById(R.id.img_select).isSelected());
		assertTrue(screenText(preview).contains("1/1\n"));
		pager.setCurrentItem(0);
		assertFalse(preview.findViewById(R.id.img_select).isSelected());
		// Page 0 is unselected, but the limit is already reached, so the toggle shows the alert
		// instead.
		preview.findViewById(R.id.img_select).performClick();
		assertEquals("最多只能选择1张照片", alert());

		// Back reports RESULT_CANCELED yet still returns the selects array, so the caller keeps
		// the toggles made here.
		preview.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
		assertArrayEquals(new boolean[] {false, false, true}, shadowOf(preview).getResultIntent().getBooleanArrayExtra("selects"));

		// Complete with nothing selected picks the page shown.
		Activity again = open(NativePhotoPreviewActivity.class, new Intent(intent).putExtra("selects", new boolean[3]));
		again.findViewById(R.id.btn_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// With nothing selected, the shown page (index 1) becomes the only selection and the count
		// becomes 1.
		assertArrayEquals(new boolean[] {false, true, false}, shadowOf(again).getResultIntent().getBooleanArrayExtra("selects"));
		assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("selected_photo_count", 0));
	}

	@Test
	public void previewImageShowsItsPositionAndSavesTheImageToTheGallery() throws Exception {
		DeviceMediaStore store = DeviceMediaStore.install();
		// Opened at index 1 of 3, the counter is 1-based and reads 2/3; moving to page 2 gives
		// 3/3.
		Intent images = photos(seedPhoto("x.png"), seedPhoto("y.png"), seedPhoto("z.png"));
		Activity preview = open(PreviewImageActivity.class, images.putExtra("index", 1));
		assertTrue(screenText(preview).contains("2/3\n"));
		ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
		pager.setCurrentItem(2);
		assertTrue(screenText(preview).contains("3/3\n"));

		// A long press on the image offers to save it.
		ImageView shown = (ImageView) pager.getChildAt(0).findViewById(R.id.img_cover);
		// The image loads after its page appears, so this waits for a visible cover with a
		// drawable before pressing it.
		waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null);
		long down = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; idling past the long-press timeout plus 100 ms lets the view's
		// long-press callback fire and show the save dialog.
		shown.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		Dialog save = ShadowDialog.getLatestDialog();
		assertTrue(save.isShowing());
		save.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "已保存到相册".equals(toast()));
		// Saving adds exactly one file to the store, and that file has content.
		List<File> gallery = store.files();
		assertEquals(1, gallery.size());
		assertTrue(gallery.get(0).length() > 0);
	}

	@Test
	public void accountAvatarIsTakenByCameraOrGalleryThenCropped() throws Exception {
		DeviceMediaStore store = DeviceMediaStore.install();
		signInAlice();
		Activity setting = open(AccountSettingActivity.class, null);
		setting.findViewById(R.id.btn_avatar).performClick();
		tapInDialog(R.id.btn_image_capture);
		Intent capture = shadowOf(setting).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera intent must name an output URI, because the result below comes back with null
		// data.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output != null);
		shadowOf(setting).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(setting).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("file", crop.getData().getScheme());
		// The crop receives a file URI whose path is the store's first file, so the captured photo
		// is in the store before cropping starts.
		assertEquals(store.files().get(0).getAbsolutePath(), crop.getData().getPath());
		// A square 1:1 crop with return-data set, so the crop returns its image in the result.
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		assertTrue(crop.getBooleanExtra("return-data", false));

		setting.findViewById(R.id.btn_avatar).performClick();
		tapInDialog(R.id.btn_photo_library);
		Intent pick = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The gallery pick answers with a content URI from the store, not a file path.
		Uri picked = store.add(seedPhoto("DCIM/d.png"), 400);
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked URI is passed unchanged as the data of the next started activity.
		assertEquals(picked, shadowOf(setting).getNextStartedActivity().getData());
	}

	@Test
	public void deleteDialogRemovesAPhotoOnlyOnDelete() throws Exception {
		signInAlice();
		// Two seeded photos give two cropped cells; the add cell is not counted.
		Activity publish = open(CollectionPublishActivity.class, photos(seedPhoto("a.png"), seedPhoto("b.png")));
		GridView grid = (GridView) publish.findViewById(R.id.grid_view);
		assertEquals(2, photoCells(grid));

		// Tapping a photo cell opens the delete dialog; cancel only dismisses it.
		tap(grid, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Idles so any relayout of the grid runs before the cells are counted again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, photoCells(grid));

		tap(grid, 0);
		dialog = ShadowDialog.getLatestDialog();
		// Delete both dismisses the dialog and removes the tapped photo, leaving one.
		dialog.findViewById(R.id.btn_delete).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, photoCells(grid));
	}

	/** Cells showing a photo (the add cell and blanks are centred, photos cropped). */
	private static int photoCells(GridView grid) {
		int count = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView cover = (ImageView) grid.getChildAt(i).findViewById(R.id.img_cover);
			// Each child must contain an img_cover ImageView, since the result of findViewById is
			// cast and read directly.
			count += cover.getScaleType() == ImageView.ScaleType.CENTER_CROP ? 1 : 0;
		}
		return count;
	}
}
