/*
 * Downloads URLs to files on a fixed pool of five worker threads and reports progress, completion
 * and failure to an IDownloadListener. download wraps its arguments in a DownloadTask and runs the
 * transfer on the pool. Each event is sent as a Message carrying that task to InternalHandler,
 * which calls the matching listener method on the thread whose Looper the handler was built on.
 * onInit must run before download, since it creates the HTTP client, the pool and the handler.
 */
package com.gardafen.android.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardafen.android.http.HttpClientProxy;
import com.gardafen.android.http.HttpException;
import com.gardafen.android.http.HttpResponseProxy;
import com.gardafen.android.interfaces.IDownloadListener;
import com.gardafen.android.interfaces.IManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements IManager {
	private static final String TAG = "DownloadManager";
	private static final int MAX_THREADS = 5;
	private static final int READ_LENGTH = 1024;
	/**
	 * Message what codes shared by the worker code in download and by InternalHandler.
	 */
	private static final int PROGRESS = 1;
	private static final int SUCCESS = 2;
	private static final int FAILED = 3;
	
	private HttpClientProxy mHttpClientProxy;
	private ExecutorService mExecutorService;
	private InternalHandler mHandler;
	
	@Override
	public void onInit() {
		mHttpClientProxy = new HttpClientProxy();
		mExecutorService = Executors.newFixedThreadPool(MAX_THREADS);
		// The no-argument Handler binds to the Looper of the thread calling onInit, so listener
		// callbacks run on that thread rather than on the pool.
		mHandler = new InternalHandler();
	}

	@Override
	public void onExit() {
		
	}
	
	public void download(String url, String filePath, IDownloadListener listener) {
		final DownloadTask downloadTask = new DownloadTask(url, filePath, listener);
		
		mExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// The parent directory is the path up to the last slash. It is created if missing,
				// and a path whose parent exists but is not a directory fails before any request
				// is sent.
				int index = downloadTask.getFilePath().lastIndexOf("/");
				File fileDir = new File(downloadTask.getFilePath().substring(0,index));
				
				if (!fileDir.exists()) {
					if (!fileDir.mkdirs()) {
						mHandler.obtainMessage(FAILED,downloadTask).sendToTarget();
						return;
					}
				}
				
				if (!fileDir.isDirectory()) {
					mHandler.obtainMessage(FAILED,downloadTask).sendToTarget();
					return;
				}
				
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponseProxy response = mHttpClientProxy.sendGetRequest(downloadTask.getUrl());
					int statusCode = response.getStatusCode();
					
					// Any status other than 200 is thrown into the catch below, so it is reported
					// through the same FAILED message as a network error.
					if (statusCode != 200) {
						throw new HttpException("StatusCode : " + statusCode);
					}
					
					long totalSize = response.getContentLength();
				    inputStream = response.asStream();
				    File file = new File(downloadTask.getFilePath());
				    // Passing false truncates an existing file rather than appending to it.
				    fileOutputStream = new FileOutputStream(file, false);
				    byte[] buffer = new byte[READ_LENGTH];
				    long currentSize = 0;
					while (true) {
						int readsize = inputStream.read(buffer);
						// read returns -1 at end of stream; treating 0 the same way also ends the
						// loop.
						if (readsize <= 0) {
							break;
						}
						fileOutputStream.write(buffer, 0, readsize);
						currentSize += readsize;
						
						// One progress message is sent per read of up to 1024 bytes; currentSize
						// and totalSize travel in the message's Bundle under the keys
						// InternalHandler reads back.
						Message message = mHandler.obtainMessage(PROGRESS,downloadTask);
						Bundle data = message.getData();
						data.putLong("current_size", currentSize);
						data.putLong("total_size", totalSize);
						message.sendToTarget();
					}
					inputStream.close();
					fileOutputStream.flush();
					fileOutputStream.close();
					
					mHandler.obtainMessage(SUCCESS,downloadTask).sendToTarget();
				} catch(Exception e) {
					Log.e(TAG, e.toString() + "url : " + downloadTask.getUrl());
					// Status, I/O and other failures all end in a single FAILED message, and any
					// partly written file is left in place.
					mHandler.obtainMessage(FAILED,downloadTask).sendToTarget();
				} finally {
					// Releases the streams when an exception skipped the closes above.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignored) {
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		});
	}
	
	/**
	 * Holds one request's URL, target path and listener, and travels as Message.obj so the handler
	 * can reach the right listener.
	 */
	private class DownloadTask {
		private String mUrl;
		private String mFilePath;
		private IDownloadListener mListener;
		
		public DownloadTask(String url, String filePath, IDownloadListener listener) {
			mUrl = url;
			mFilePath = filePath;
			mListener = listener;
		}
		
		public String getUrl() {
			return mUrl;
		}
		
		public String getFilePath() {
			return mFilePath;
		}
		
		public void dispatchSuccess() {
			mListener.onComplete(mUrl, mFilePath);
		}
		
		public void dispatchFailed() {
			mListener.onError(mUrl);
		}
		
		public void dispatchProgerss(long currentSize, long totalSize) {
			mListener.onProgress(mUrl, currentSize, totalSize);
		}
	}

	private static class InternalHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Every message this handler receives is sent by download with a DownloadTask as obj.
			DownloadTask downloadTask = (DownloadTask)msg.obj;
			
			switch (msg.what) {
			case PROGRESS:
				Bundle data = msg.getData();
				long currentSize = data.getLong("current_size");
				long totalSize = data.getLong("total_size");
				downloadTask.dispatchProgerss(currentSize, totalSize);
				break;
			case SUCCESS:
				downloadTask.dispatchSuccess();
				break;
			case FAILED:
				downloadTask.dispatchFailed();
				break;
			default:
				break;
			}
		}
	}
}
