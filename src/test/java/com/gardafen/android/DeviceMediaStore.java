package com.gardafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * For tests: the device's media provider ("media" authority), which Robolectric lacks. It holds image rows
 * (_id, _data, date_modified) over real files: queried newest first, inserted into (a new file under the
 * app's cache), opened to read or write, and scanned (a file Uri handed to the camera becomes a content Uri).
 */
public class DeviceMediaStore extends ContentProvider {

	private final List<Object[]> mRows = new ArrayList<Object[]>();
	private long mNextId = 1;
	private File mScanned;

	public static DeviceMediaStore install() {
		return Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY).get();
	}

	/** Adds an image row for the file, modified at the given time (seconds); its Uri reads and writes the file. */
	public Uri add(File file, long modified) {
		long id = mNextId++;
		mRows.add(new Object[] {id, file.getAbsolutePath(), modified});
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerOutputStreamSupplier(uri, () -> open(() -> new FileOutputStream(file)));
		resolver.registerInputStreamSupplier(uri, () -> open(() -> new FileInputStream(file)));
		return uri;
	}

	private interface Opener<T> {
		T open() throws IOException;
	}

	private static <T> T open(Opener<T> opener) {
		try {
			return opener.open();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The file scanned last (the camera's output file, for one). */
	public File scanned() {
		return mScanned;
	}

	/** The files of the rows, newest first. */
	public List<File> files() {
		List<File> files = new ArrayList<File>();
		for (Object[] row : sorted()) {
			files.add(new File((String) row[1]));
		}
		return files;
	}

	private List<Object[]> sorted() {
		List<Object[]> rows = new ArrayList<Object[]>(mRows);
		rows.sort(Comparator.comparingLong((Object[] row) -> (Long) row[2]).reversed());
		return rows;
	}

	private Object[] row(Uri uri) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		for (Object[] row : mRows) {
			if ((Long) row[0] == id) {
				return row;
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED});
		for (Object[] row : sorted()) {
			if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(getContext().getCacheDir(), "Pictures");
		dir.mkdirs();
		return add(new File(dir, "IMG_" + mNextId + ".jpg"), System.currentTimeMillis() / 1000);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			mScanned = new File(arg);
			out.putParcelable(Intent.EXTRA_STREAM, add(mScanned, System.currentTimeMillis() / 1000));
		}
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return mRows.remove(row(uri)) ? 1 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
