package com.gardafen.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gardafen.android.api.Goods;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.constant.ItemType;
import com.gardafen.android.constant.PushType;
import com.gardafen.android.constant.TargetType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;

/**
 * Static helpers for starting screens: the stack of live screens, push navigation, the market
 * detail screens and the camera, gallery and crop intents.
 */
public final class ActivityHelper {

	/**
	 * Live screens, newest last. Screens push themselves in onCreate and pop in onDestroy.
	 */
	private static final LinkedList<Activity> sActivityStack = new LinkedList<Activity>();

	public static void pushActivity(Activity activity) {
		sActivityStack.remove(activity);
		sActivityStack.add(activity);
	}

	/**
	 * Removes the activity wherever it is, since screens need not end in the order they started.
	 */
	public static void popActivity(Activity activity) {
		sActivityStack.remove(activity);
	}

	/**
	 * Returns null when no screen is alive.
	 */
	public static Activity getTopActivity() {
		return sActivityStack.isEmpty() ? null : sActivityStack.getLast();
	}

	/**
	 * Opens the screen that a JPush extras JSON names, such as {"type":1,"id":"<order id>"}.
	 * "type" is a PushType value and "id" the id of the target; a comment push may add
	 * "target_type" (default "Collection"). Nothing happens for a null activity or payload.
	 */
	public static void skipPush(Activity activity, String extras) {
		if (activity == null || TextUtils.isEmpty(extras)) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(extras);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Intent intent = null;
		switch (json.optInt("type")) {
		case PushType.ORDER:
			intent = new Intent(activity, OrderDetailActivity.class);
			intent.putExtra("id", json.optString("id"));
			break;
		case PushType.REFUND:
			intent = new Intent(activity, OrderRefundDetailActivity.class);
			intent.putExtra("id", json.optInt("id"));
			break;
		case PushType.IDENTIFY:
			intent = new Intent(activity, OrderIdentifyStatusActivity.class);
			intent.putExtra("id", json.optInt("id"));
			break;
		case PushType.COMMENT:
			intent = new Intent(activity, CommentActivity.class);
			intent.putExtra("target_id", json.optInt("id"));
			intent.putExtra("target_type", json.optString("target_type", TargetType.COLLECTION));
			break;
		case PushType.FOLLOWERS:
			// New followers are the signed-in user's, as the profile's followers button shows.
			intent = new Intent(activity, UserFollowersActivity.class);
			intent.putExtra("id", GardaFenApplication.getConfigManager().getSession().getUid());
			break;
		}
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Opens the detail screen that serves the goods' item type with the goods id as "id".
	 */
	public static void startMarketDetailActivity(Context context, Goods goods) {
		Class<?> cls;
		switch (goods.getItemType()) {
		case ItemType.CARE:
			cls = MarketCareDetailActivity.class;
			break;
		case ItemType.SHOP:
			cls = MarketItemDetailActivity.class;
			break;
		default:
			cls = MarketCollectionDetailActivity.class;
			break;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", goods.getId());
		context.startActivity(intent);
	}

	/**
	 * Starts the camera to write a new photo file and returns that file's path.
	 */
	public static String openImageCapture(Activity activity, int requestCode) {
		File directory = new File(Environment.getExternalStorageDirectory(), AppConstant.EXT_STORAGE_DIR);
		directory.mkdirs();
		File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/**
	 * Lets the user pick an image; the result's data is its Uri.
	 */
	public static void openPhotoLibrary(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the file path behind a file or media content Uri, or null when it has none.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Starts a square crop of the image; the result carries the cropped bitmap in the "data" extra.
	 */
	public static void cropImage(Activity activity, int requestCode, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows a screen's progress dialog, made on first use, unless it is showing or the screen is
	 * finishing (requests are never cancelled, so the call may come late). Returns the dialog.
	 */
	static ProgressDialog showProgressDialog(Activity activity, ProgressDialog dialog) {
		if (activity.isFinishing()) {
			return dialog;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("请稍候...");
			dialog.setCancelable(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	static void hideProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
