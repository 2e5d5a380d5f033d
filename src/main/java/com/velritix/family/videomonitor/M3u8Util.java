/*
 * Writes an HLS playlist to a file, either starting a new one with header tags or appending
 * further segments. Each node becomes a discontinuity tag, an EXTINF line with its duration, and
 * its bare file name. I/O errors are printed rather than thrown.
 */
package com.velritix.family.videomonitor;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class M3u8Util {

	public static final int DURATION = 10;

	public static void generateLocalM3u8(List<M3u8Node> nodes, String m3u8File, boolean isAppend) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m3u8File, isAppend)));

			// In append mode no header is written, so the file must already start with one.
			if (!isAppend) {
				writer.write(M3u8Node.START_TAG);
				writer.newLine();
				writer.write(M3u8Node.DURATION);
				writer.newLine();
				writer.write(M3u8Node.SEQUENCE);
				writer.newLine();
			}

			for (int i = 0; i < nodes.size(); i++) {
				writer.write("#EXT-X-DISCONTINUITY");
				writer.newLine();
				writer.write(M3u8Node.NODE_ID + ":" + nodes.get(i).duration);
				writer.newLine();
				// With no slash, lastIndexOf returns -1 and +1 gives 0, so the whole path is kept;
				// "/a/b/seg1.ts" becomes "seg1.ts".
				writer.write(nodes.get(i).filePath.substring(nodes.get(i).filePath.lastIndexOf("/") + 1));
				writer.newLine();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
