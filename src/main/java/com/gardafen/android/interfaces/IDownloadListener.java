/*
 * Listener for one URL download: its byte progress, the path of the saved file once it completes,
 * or its failure.
 */
package com.gardafen.android.interfaces;

public interface IDownloadListener {
	public void onProgress(String url,long currentSize,long totalSize);
	public void onComplete(String url,String filepath);
	public void onError(String url);
}
