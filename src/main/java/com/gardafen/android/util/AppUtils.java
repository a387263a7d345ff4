/*
 * Static helpers shared across the app. They classify the active connection, show short toasts and
 * OK-only dialogs, read the app's version and foreground state, and save a bitmap to the gallery.
 * They also show or hide the soft keyboard and convert dp and sp to pixels. Each method takes the
 * Context or Activity it needs and keeps no state.
 */
package com.gardafen.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.constant.NetworkType;

import java.util.List;

/**
 * Static helpers for messages, dialogs, the soft keyboard, the network and the app itself.
 */
public final class AppUtils {

	/**
	 * Returns a NetworkType value for the active connection.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as NONE.
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkType.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NetworkType.MOBILE;
		// Connected types other than Wi-Fi and mobile, for example Ethernet, also report NONE.
		default:
			return NetworkType.NONE;
		}
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A plain message dialog with an OK button.
	 */
	public static void showAlertDialog(Context context, int resId) {
		showAlertDialog(context, context.getString(resId));
	}

	public static void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// With a null listener, the button only dismisses the dialog.
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	/**
	 * Shows the message of a failed response.
	 */
	public static void handleErrorResponse(Context context, Response response) {
		// Only the response's message is shown, as a short toast, and the success flag and body
		// are ignored.
		showToast(context, response.getMessage());
	}

	/**
	 * Returns the versionName of the app, or "" when the package cannot be read.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True when the app's process is the one in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which is treated as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process matches only when its name equals the package name, so only the app's main
			// process is checked and processes of the app with other names are ignored.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the bitmap to the system gallery and tells the user how it went.
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		String url = null;
		if (bitmap != null) {
			// The title is IMG_ followed by the current millisecond count. insertImage returns
			// null when the insert fails, and that null, or a null bitmap, selects the failure
			// toast.
			url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					"IMG_" + System.currentTimeMillis(), null);
		}
		showToast(context, url != null ? "已保存到相册" : "保存失败");
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view, the decor view supplies the window token, so there is always a
		// token to pass.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, 0);
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5, and 10dp gives 15.5, so 15.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Uses the same rounding, but with scaledDensity, which also follows the user's font size:
		// 14sp at 2.0 gives 28.5, so 28.
		return (int) (sp * scaledDensity + 0.5f);
	}
}
