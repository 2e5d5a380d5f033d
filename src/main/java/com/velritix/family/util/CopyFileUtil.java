/*
 * Copies bundled asset files onto storage. copyAssetsFileOrDir walks an asset path recursively and
 * hands each leaf to copyAssetsFile, while copyAssets copies the direct entries of one asset
 * folder into a matching folder under Base.ANIM_CACHE_DIR and calls a callback once the last entry
 * is written. The last-entry result is kept in a static flag shared by all callers. Failures are
 * printed rather than thrown, so callers get no error signal.
 */
package com.velritix.family.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.velritix.family.Base;
import com.velritix.family.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileUtil {

	/**
	 * Set after each copyAssets entry, and true only once the last entry in its list has been
	 * written.
	 */
	private static boolean copyOver = false;

	public static void copyAssetsFileOrDir(String fromAssetPath, String toPath) {
		AssetManager asset = GlobalApplication.mApp.getAssets();
		try {
			String[] fileList = asset.list(fromAssetPath);
			// AssetManager.list returns an empty array for a plain file, so an empty result is
			// taken as a single file to copy.
			if (fileList.length == 0) {// copy assets file to path
				copyAssetsFile(fromAssetPath, toPath);
			} else {// copy assets dir to path
				File file = new File(toPath);
				if (!file.exists()) {
					// mkdir creates only the final folder, so the parent of toPath must already
					// exist; the recursion makes each level before its children.
					file.mkdir();
				}
				for (int i = 0; i < fileList.length; i++) {
					copyAssetsFileOrDir(fromAssetPath + File.separator
							+ fileList[i], toPath + File.separator + fileList[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyAssetsFile(String fromPath, String toPath) {
		InputStream fi = null;
		OutputStream fo = null;
		AssetManager asset = GlobalApplication.mApp.getAssets();
		try {
			fi = asset.open(fromPath);
			fo = new FileOutputStream(toPath);
			int numRead = 0;
			byte[] buf = new byte[1024];
			while ((numRead = fi.read(buf)) != -1) {
				fo.write(buf, 0, numRead);
			}
			// Streams are set to null after closing so the finally block closes only those left
			// open when an exception cut the copy short.
			fi.close();
			fi = null;
			fo.flush();
			fo.close();
			fo = null;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fi != null) {
				try {
					fi.close();
					fi = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void copyAssets(Context context, String filePath,
			CopyOverCallback callback) {
		AssetManager as = context.getAssets();
		String[] list = null;
		try {
			list = as.list(filePath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Only direct entries are copied, with no recursion; for a list of three files, entries 0,
		// 1 and 2 pass over as false, false and true.
		for (int i = 0; i < list.length; i++) {
			String file = list[i];
			InputStream is = null;
			OutputStream fo = null;
			try {
				is = as.open(filePath + File.separator + file);

				File fileDir = new File(Base.ANIM_CACHE_DIR + File.separator
						+ filePath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File newFile = new File(Base.ANIM_CACHE_DIR + File.separator
						+ filePath, file);
				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				fo = new FileOutputStream(newFile);
				// The callback runs inside copyStream, before the finally block closes fo, so it
				// fires while the last file's output stream is still open.
				copyStream(is, fo, (i == (list.length - 1)), callback);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private static void copyStream(InputStream is, OutputStream out,
			boolean over, CopyOverCallback callback) throws IOException {
		byte[] buffer = new byte[1024];
		int read = 0;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		copyOver = over;
		if (copyOver) {
			if (callback != null){
				callback.copyover();
			}
		}
	}

	public interface CopyOverCallback {
		public void copyover();
	}

	public boolean isCopeOver() {
		return copyOver;
	}
}
