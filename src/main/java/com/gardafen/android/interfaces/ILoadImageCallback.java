/*
 * Callback for loading an image by URI: byte progress, the decoded bitmap when done, or failure.
 */
package com.gardafen.android.interfaces;

import android.graphics.Bitmap;

public interface ILoadImageCallback {
	public void onLoadImageProgress(String uri,long currentSize,long totalSize);
	public void onLoadImageComplete(String uri,Bitmap bitmap);
	public void onLoadImageError(String uri);
}
