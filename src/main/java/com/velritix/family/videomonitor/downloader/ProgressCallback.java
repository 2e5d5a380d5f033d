/*
 * Progress callback with bytes downloaded so far and the total, run on the main thread.
 */
package com.velritix.family.videomonitor.downloader;

public interface ProgressCallback {

	void onProgress(long downloaded, long total);
}
