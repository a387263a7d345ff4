/*
 * Callback that places a loaded bitmap into an ImageView, as ImageManager's fade-in does.
 */
package com.gardafen.android.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IDisplayImageCallback {
	public void onDisplay(ImageView imageView, Bitmap bitmap);
}
