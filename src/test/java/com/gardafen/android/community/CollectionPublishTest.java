/*
 * Covers the publish screen's photo grid, its description and tag sub-screens, publishing and
 * editing with uploads, and deleting, all through the screens' own intents. The helpers follow the
 * user's steps. A cell tap opens the picker dialog, and the camera or album answer is fed back
 * with receiveResult. The description and tag screens are really opened, and their results are
 * carried back with returnResult. Some tests keep a collections tab or detail screen open to check
 * that it reloads after an edit or delete.
 */
package com.gardafen.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionDescActivity;
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.activity.CollectionPublishActivity;
import com.gardafen.android.activity.CollectionTagActivity;
import com.gardafen.android.activity.CollectionsActivity;
import com.gardafen.android.activity.NativeAlbumSelectActivity;
import com.gardafen.android.activity.PreviewImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** C4-C12: publishing, editing and deleting a collection, with its description and tag screens. */
public class CollectionPublishTest extends CommunityTestBase {

	/** A real photo in the gallery, as the album screen hands it back ("file://" + path). */
	private static String galleryPhoto(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
		// Writes a real JPEG under the cache's DCIM folder, so uploads and previews have actual
		// bytes to read.
		return "file://" + writeJpeg(file, 60, 80).getAbsolutePath();
	}

	private static Activity publishScreen(Intent intent) {
		return Robolectric.buildActivity(CollectionPublishActivity.class, intent).setup().get();
	}

	private static void tapCell(Activity publish, int position) {
		AdapterView<?> grid = publish.findViewById(R.id.grid_view);
		// Clicks by position with a null view, so the screen's listener must act on the position
		// alone.
		grid.performItemClick(null, position, position);
	}

	/** Takes a photo through the cell's picker dialog and the camera. */
	private static void addByCamera(Activity publish, int cell) throws Exception {
		tapCell(publish, cell);
		tapInDialog(R.id.btn_image_capture);
		answerCamera(publish);
	}

	/** Picks photos through the cell's picker dialog and the album; returns the max the album was told. */
	private static int addFromAlbum(Activity publish, int cell, String... photos) {
		tapCell(publish, cell);
		tapInDialog(R.id.btn_photo_library);
		// Taken as a for-result start so receiveResult can match its request and route the answer
		// to the screen.
		Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(NativeAlbumSelectActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> images = new ArrayList<String>(java.util.Arrays.asList(photos));
		shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
		// Reports -1 when the album was started without a limit.
		return album.getIntExtra("max_photo_count", -1);
	}

	/** Goes through CollectionDesc as a user does and brings its answer back. */
	private static void describe(Activity publish, String text) {
		publish.findViewById(R.id.txt_desc).performClick();
		Intent descIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity desc = open(descIntent);
		((EditText) desc.findViewById(R.id.edit_desc)).setText("  " + text + " ");
		desc.findViewById(R.id.btn_complete).performClick();
		returnResult(desc, publish, descIntent);
	}

	/** Adds tags through CollectionTag as a user does and brings its answer back. */
	private static void addTags(Activity publish, String... tags) {
		publish.findViewById(R.id.btn_tag).performClick();
		Intent tagIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity tag = open(tagIntent);
		EditText edit = tag.findViewById(R.id.edit_tag);
		for (String name : tags) {
			edit.setText(name);
			// Each name is submitted with done, which adds it as a tag and clears the field.
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		tag.findViewById(R.id.btn_complete).performClick();
		returnResult(tag, publish, tagIntent);
	}

	private static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has appeared or the latest one is already dismissed.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void photosAreAddedByCameraAndAlbumAndRemovedByTap() throws Exception {
		signInAlice();
		// Starts with one photo, so cell 1 is the add cell and the camera adds the second.
		Activity publish = publishScreen(new Intent().putStringArrayListExtra("images",
				new ArrayList<String>(java.util.Arrays.asList(galleryPhoto("a.jpg")))));
		addByCamera(publish, 1);
		// Two photos now: the album may give the 6 free cells.
		assertEquals(6, addFromAlbum(publish, 2, galleryPhoto("b.jpg"), galleryPhoto("c.jpg")));

		// Deleting cell 0 from four photos leaves three; with 6 offered at two photos and 5 at
		// three, the total is 8.
		tapCell(publish, 0);
		tapInDialog(R.id.btn_delete);
		// Three left: cell 3 is the add cell again, and the album may give 5.
		assertEquals(5, addFromAlbum(publish, 3, galleryPhoto("d.jpg")));
	}

	@Test
	public void descriptionAndTagsComeBackFromTheirScreens() throws Exception {
		Activity publish = publishScreen(new Intent());
		describe(publish, "乾隆粉彩碗");
		assertEquals("乾隆粉彩碗", text(publish, R.id.txt_desc));

		addTags(publish, "粉彩", "清代");
		String tags = visibleText(publish.findViewById(R.id.layout_tags));
		assertEquals("粉彩\n清代\n", tags);
		// Once tags exist, the add-tag prompt is hidden.
		assertEquals(View.GONE, publish.findViewById(R.id.txt_add_tag).getVisibility());

		// The screens start from what was chosen before.
		publish.findViewById(R.id.txt_desc).performClick();
		assertEquals("乾隆粉彩碗", next(publish, CollectionDescActivity.class).getStringExtra("desc"));
		publish.findViewById(R.id.btn_tag).performClick();
		// Tags go back to the tag screen joined by commas without spaces.
		assertEquals("粉彩,清代", next(publish, CollectionTagActivity.class).getStringExtra("tag_list"));
	}

	private static void pressDelete(EditText edit) {
		// A full key press needs both down and up for the field's key handling to see it.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Test
	public void tagScreenAddsOnEnterAndDeletesLastOnEmptyDelete() {
		Activity tag = Robolectric.buildActivity(CollectionTagActivity.class,
				new Intent().putExtra("tag_list", "青花,瓷器")).setup().get();
		EditText edit = tag.findViewById(R.id.edit_tag);
		edit.setText("宋代");
		// Done adds the typed tag and empties the field, giving three tags.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("", edit.getText().toString());
		// On an empty field each delete removes the last tag: first the one just added, then the
		// second tag from the intent.
		pressDelete(edit);
		pressDelete(edit);
		edit.setText("官窑");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A delete on one typed character removes the character and keeps the tags.
		edit.setText("窑");
		// Puts the cursor after the character so the delete removes it rather than a tag.
		edit.setSelection(1);
		pressDelete(edit);
		assertEquals("", edit.getText().toString());
		tag.findViewById(R.id.btn_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tag).getResultCode());
		assertEquals("青花,官窑", shadowOf(tag).getResultIntent().getStringExtra("tag_list"));
	}

	@Test
	public void publishingUploadsPhotosAndOpensTheNewCollection() throws Exception {
		signInAlice();
		// The is_identifiable flag changes the title to the appraisal-request form.
		Activity publish = publishScreen(new Intent().putExtra("is_identifiable", true)
				.putStringArrayListExtra("images", new ArrayList<String>(java.util.Arrays.asList(galleryPhoto("p.jpg")))));
		assertEquals("申请鉴定", text(publish, R.id.txt_title));
		addByCamera(publish, 1);
		describe(publish, "民国铜炉");
		addTags(publish, "铜器");
		publish.findViewById(R.id.btn_publish).performClick();
		// Publishing finishes the screen and starts the detail of the new collection.
		waitFor(publish::isFinishing);

		Intent detailIntent = next(publish, CollectionDetailActivity.class);
		Activity detail = open(detailIntent);
		TextView name = detail.findViewById(R.id.txt_name);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("民国铜炉", name.getText().toString());
		assertTrue(screenText(detail).contains("铜器"));
		// Both photos reached the stand-in through the Qiniu upload (keys app/<uuid>.jpg) and are shown from it.
		android.view.ViewGroup images = detail.findViewById(R.id.layout_images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).findViewById(R.id.img_cover).performClick();
		for (String url : next(detail, PreviewImageActivity.class).getStringArrayListExtra("images")) {
			// Each URL is served from /files/app/ with a hex-and-dash name ending in .jpg, so both
			// photos were uploaded rather than linked locally.
			assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.getBaseUrl()) + "/files/app/[-0-9a-f]+\\.jpg"));
		}
	}

	@Test
	public void publishingWithoutDescriptionOrPhotoShowsAlert() throws Exception {
		signInAlice();
		Activity publish = publishScreen(new Intent());
		publish.findViewById(R.id.btn_publish).performClick();
		// The description is checked before the photos, so an empty screen reports the description
		// first.
		assertEquals("请填写藏品描述", alertText());
		// Dismissed so that alertText reads the next alert and not this one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		describe(publish, "无图藏品");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("请至少添加一张照片", alertText());
		assertFalse(publish.isFinishing());
	}

	@Test
	public void editLoadsRawThenUpdatesKeptRemovedAndNewPhotos() throws Exception {
		signInAlice();
		// The tab is kept open to check that it reloads after the edit.
		Activity tab = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
		Activity detail = open(new Intent(tab, CollectionDetailActivity.class).putExtra("id", 101));
		TextView name = detail.findViewById(R.id.txt_name);
		waitFor(() -> name.getText().length() > 0);
		Activity publish = publishScreen(new Intent().putExtra("id", 101));
		TextView desc = publish.findViewById(R.id.txt_desc);
		waitFor(() -> desc.getText().length() > 0);
		assertEquals("祖传青花盘，求鉴定", desc.getText().toString());
		assertEquals("青花\n瓷器\n", visibleText(publish.findViewById(R.id.layout_tags)));
		// When editing an existing collection, save is hidden and delete is shown.
		assertEquals(View.GONE, publish.findViewById(R.id.btn_save).getVisibility());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.btn_delete).getVisibility());

		// Two photos came; the first is removed, one is added and the description changed.
		tapCell(publish, 0);
		tapInDialog(R.id.btn_delete);
		addByCamera(publish, 1);
		describe(publish, "祖传青花盘");
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(publish::isFinishing);

		// The open detail heard UPDATE_COLLECTION and reloaded: one kept photo and the new one.
		waitFor(() -> "祖传青花盘".equals(name.getText().toString()));
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.layout_images)).getChildCount());
		// The open tab heard UPDATE_COLLECTION and reloaded with the new name.
		waitFor(() -> screenText(tab).contains("祖传青花盘\n"));
	}

	@Test
	public void deleteAfterConfirmRemovesItEverywhere() throws Exception {
		signInAlice();
		Activity tab = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
		AdapterView<?> grid = tab.findViewById(R.id.grid_view);
		// Three collections are listed before the delete.
		waitFor(() -> rowCount(grid) == 3);
		Activity publish = publishScreen(new Intent().putExtra("id", 101));
		waitFor(() -> ((TextView) publish.findViewById(R.id.txt_desc)).getText().length() > 0);

		publish.findViewById(R.id.btn_delete).performClick();
		assertEquals("确定要删除该藏品吗？", alert());
		confirm();
		waitFor(publish::isFinishing);
		// The open tab heard DELETE_COLLECTION and reloaded without it.
		waitFor(() -> rowCount(grid) == 2);
		// Settles so the reloaded rows are drawn before their text is read.
		settle();
		assertFalse(screenText(tab).contains("祖传青花盘"));
	}

	@Test
	public void saveOnANewCollectionOnlyCloses() throws Exception {
		Activity publish = publishScreen(new Intent());
		// A new collection shows save and hides delete; save finishes without starting any screen.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.btn_save).getVisibility());
		assertEquals(View.GONE, publish.findViewById(R.id.btn_delete).getVisibility());
		publish.findViewById(R.id.btn_save).performClick();
		assertTrue(publish.isFinishing());
		assertNull(shadowOf(publish).getNextStartedActivity());
	}
}
