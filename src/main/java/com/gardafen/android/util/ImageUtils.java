package com.gardafen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Static helpers to decode, scale, save and round bitmaps.
 */
public final class ImageUtils {

	/**
	 * Longest side, in pixels, that decoded and compressed images are brought down to.
	 */
	private static final int MAX_SIZE = 1280;

	/**
	 * Writes a scaled JPEG copy of the image into the cache directory and returns the copy's path.
	 * When the image cannot be decoded or the copy cannot be written the original path is returned.
	 */
	public static String compressImage(Context context, String path, int quality) {
		Bitmap bitmap = loadAndAdjustBitmap(path);
		if (bitmap == null) {
			return path;
		}
		String target = new File(context.getCacheDir(), "compress_" + UUID.randomUUID() + ".jpg")
				.getAbsolutePath();
		boolean saved = saveBitmap(bitmap, target, quality);
		bitmap.recycle();
		return saved ? target : path;
	}

	/**
	 * Decodes the image file, sampled down to about MAX_SIZE and turned upright by its EXIF
	 * orientation. Returns null when the file cannot be decoded.
	 */
	public static Bitmap loadAndAdjustBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		int degrees = getRotation(path);
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	private static int getRotation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Writes the bitmap as a JPEG file at the path, creating the parent directories. Returns whether
	 * the file was written; a failed write leaves no file.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			saved = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {}
				if (!saved) {
					file.delete();
				}
			}
		}
		return saved;
	}

	/**
	 * A copy of the bitmap with corners rounded by the radius in pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
