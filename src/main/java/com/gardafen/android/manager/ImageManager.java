/*
 * Loads bitmaps into ImageViews from drawable:, file: and http(s) URIs, using a memory cache and a
 * file cache. loadImage returns a bitmap at once for drawable resources and memory-cache hits.
 * Otherwise it queues the caller's callback under the URI and starts a single load, so concurrent
 * requests for the same URI share it. HTTP images are downloaded by DownloadManager to a file
 * named by the URI's md5. Files are decoded on a pool thread, and LoadImageTask, posted to
 * mHandler, caches the result and calls every queued callback. Each view keeps its latest URI in
 * its tag, so late results for an older URI are not shown.
 */
package com.gardafen.android.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.IDisplayImageCallback;
import com.gardafen.android.interfaces.IDownloadListener;
import com.gardafen.android.interfaces.ILoadImageCallback;
import com.gardafen.android.interfaces.IManager;
import com.gardafen.android.util.ImageUtils;
import com.gardafen.android.util.Scheme;
import com.gardafen.android.util.Secret;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager implements IManager {
	private static final int MAX_THREADS = 5;
	private String mStorageDirectory;
	private ExecutorService mExecutorService;
	private BitmapLruCache mImageCache;
	private Handler mHandler;
	private IDisplayImageCallback mDisplayImageCallback;
	private Map<String, List<ILoadImageCallback>> mCallbackMap;
	
	@Override
	public void onInit() {
		mHandler = new Handler();
		// The cache holds up to an eighth of the heap limit in bytes, for example 8 MB with a 64
		// MB limit, matching the byte sizes from sizeOf below.
		long maxMemory = Runtime.getRuntime().maxMemory();
		
		mImageCache = new BitmapLruCache((int)(maxMemory / 8));
		mExecutorService = Executors.newFixedThreadPool(MAX_THREADS);
		mDisplayImageCallback = new FadeInDisplayImageCallback();
		mCallbackMap = new HashMap<String, List<ILoadImageCallback>>();
		mStorageDirectory = GardaFenApplication.getInstance().getFilesDir().toString();
	}

	@Override
	public void onExit() {
		
	}
	
	public String getCacheFilePath(String uri) {
		// The md5 of the URI names the file, giving each URI one fixed path in the image
		// subdirectory.
		return mStorageDirectory + "/image/" + Secret.md5(uri);
	}
	
	public void setImage(ImageView imageView,String uri) {
		setImage(imageView, uri, 0);
	}
	
	public void setImage(ImageView imageView,String uri, int defaultImageId) {
		ILoadImageCallback loadImageCallback = new LoadImageCallback(imageView);
		// Non-null only for drawable URIs and memory-cache hits; otherwise the callback fills the
		// view later.
		Bitmap bitmap = loadImage(uri, loadImageCallback);
		
		Bundle data = new Bundle();
		data.putString("uri",uri);
		// The tag records which URI this view should now show, and LoadImageCallback compares
		// against it before displaying a result.
		imageView.setTag(data);
		
		Resources resources = GardaFenApplication.getInstance().getResources();
		Drawable drawable = null;
		if (defaultImageId != 0) {
			drawable = resources.getDrawable(defaultImageId);
		}
		
		// Without a bitmap, the default drawable is shown in the meantime, or nothing when
		// defaultImageId is 0.
		imageView.setImageDrawable((bitmap == null) ? drawable : new BitmapDrawable(resources,bitmap));
	}
	
	public Bitmap loadImage(String uri, ILoadImageCallback loadImageCallback) {
		Bitmap bitmap = null;
		int resourceId = 0;
		if ((uri == null) || (uri.length() == 0)) {
			return null;
		}
		
		String scheme = Scheme.ofUri(uri);
		if (scheme.equals("")) {
			return null;
		}
		
		if (scheme.equals("drawable")) {
			Resources resources = GardaFenApplication.getInstance().getResources();
			// The text after the drawable scheme is parsed as a resource id; these bitmaps are
			// decoded on every call and never cached.
			resourceId = Integer.parseInt(Scheme.crop("drawable", uri));
			bitmap = BitmapFactory.decodeResource(resources, resourceId);
			return bitmap;
		}
		
		bitmap = mImageCache.get(uri);
		if (bitmap != null) {
			return bitmap;
		}
		
		// A load for this URI is already running, so the callback just joins its list.
		if (mCallbackMap.containsKey(uri)) {
			mCallbackMap.get(uri).add(loadImageCallback);
		} else {
			if (scheme.equals("http") || scheme.equals("https")) {
				loadImageByHttp(uri);
			} else if (scheme.equals("file")) {
				String filePath = Scheme.crop("file", uri);
				loadImageByFile(uri, filePath);
			}
			
			// The list is created after the load is started. Results are posted to mHandler, so
			// when loadImage runs on that handler's thread the list exists before they arrive.
			mCallbackMap.put(uri, new ArrayList<ILoadImageCallback>());
			mCallbackMap.get(uri).add(loadImageCallback);
		}
		
		return null;
	}
	
	public void loadImageByHttp(final String uri) {
		String filePath = getCacheFilePath(uri);
		final File file = new File(filePath);
		// A file left by an earlier download is decoded directly, skipping the network.
		if (file.exists()) {
			loadImageByFile(uri, filePath);
			return;
		}
		
		IDownloadListener listener = new IDownloadListener() {
			
			@Override
			public void onProgress(String url, long currentSize, long totalSize) {
				if (mCallbackMap.containsKey(uri)) {
					List<ILoadImageCallback> list = mCallbackMap.get(url);
					for (ILoadImageCallback loadImageCallback : list) {
						loadImageCallback.onLoadImageProgress(url, currentSize, totalSize);
					}
				}
			}
			
			@Override
			public void onError(String url) {
				if (mCallbackMap.containsKey(uri)) {
					List<ILoadImageCallback> list = mCallbackMap.get(url);
					for (ILoadImageCallback loadImageCallback : list) {
						loadImageCallback.onLoadImageError(url);
					}
					
					list.clear();
					mCallbackMap.remove(url);
				}
			}
			
			@Override
			public void onComplete(String url, String filepath) {
				loadImageByFile(uri, filepath);
			}
		};
		
		GardaFenApplication.getDownloadManager().download(uri, filePath, listener);
	}
	
	public void loadImageByFile(final String uri,final String filePath) {
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Decoding runs on the pool, and the result is handed to mHandler so caching and
				// callbacks run on the handler's thread.
				Bitmap bitmap = ImageUtils.loadAndAdjustBitmap(filePath);
				mHandler.post(new LoadImageTask(uri, bitmap));
			}
		});
	}
	
	private class BitmapLruCache extends LruCache<String,Bitmap> {

		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows gives the bitmap's pixel bytes; for example,
			// 100 by 100 at 4 bytes per pixel is 400 × 100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	}
	
	private class FadeInDisplayImageCallback implements IDisplayImageCallback {

		@Override
		public void onDisplay(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
			// Fades the image in from fully transparent over 500 ms, slowing toward the end.
			AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
	        fadeImage.setDuration(500);
	        fadeImage.setInterpolator(new DecelerateInterpolator());
	        imageView.startAnimation(fadeImage);
		}
	
	}
	
	private class LoadImageCallback implements ILoadImageCallback {
		private ImageView mImageView = null;
		
		public LoadImageCallback(ImageView imageView) {
			mImageView = imageView;
		}
		
		@Override
		public void onLoadImageProgress(String uri, long currentSize,
				long totalSize) {
			
		}

		@Override
		public void onLoadImageComplete(String uri, Bitmap bitmap) {
			Bundle data = (Bundle)mImageView.getTag();
			String currentUri = data.getString("uri");
			
			// Skips the result if setImage has since pointed this view at a different URI.
			if (uri.equals(currentUri)) {
				mDisplayImageCallback.onDisplay(mImageView, bitmap);
			}
		}
		
		@Override
		public void onLoadImageError(String uri) {
			
		}
		
	}
	
	private class LoadImageTask implements Runnable {
		private String mUri;
		private Bitmap mBitmap;
		
		public LoadImageTask(String uri, Bitmap bitmap) {
			this.mUri = uri;
			this.mBitmap = bitmap;
		}
		
		@Override
		public void run() {
			// A failed decode is not cached, but the callbacks below still receive the null
			// bitmap.
			if (mBitmap != null) {
				mImageCache.put(mUri,mBitmap);
			}
			
			if (mCallbackMap.containsKey(mUri)) {
				List<ILoadImageCallback> list = mCallbackMap.get(mUri);
				for (ILoadImageCallback loadImageCallback : list) {
					loadImageCallback.onLoadImageComplete(mUri, mBitmap);
				}
				
				list.clear();
				// Removing the entry lets the next request for this URI either start afresh or hit
				// the memory cache.
				mCallbackMap.remove(mUri);
			}
		}
	}
}
