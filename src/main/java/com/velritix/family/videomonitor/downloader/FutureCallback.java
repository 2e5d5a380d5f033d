/*
 * Download result callback: an exception and null file, or null and the file.
 */
package com.velritix.family.videomonitor.downloader;

import java.io.File;

public interface FutureCallback {

	void onCompleted(Exception e, File result);

}
