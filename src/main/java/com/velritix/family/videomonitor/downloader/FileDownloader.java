/*
 * Runs a file download on its own background thread over a Network connection. It sends the
 * optional start request, then reads packets in a loop, parses each as JSON into a
 * FileDownloadResponse and writes its raw bytes into a file of the same name under
 * DownloadConfig.DOWNLOAD_DIR. notifyPause and notifyResume send control commands to the peer and
 * flip the volatile paused flag, which the loop waits on through lock. Progress and the final
 * result are posted to the main looper, so ProgressCallback and FutureCallback run on the UI
 * thread. The file path must be set before start(), since run() builds a File from it.
 */
package com.velritix.family.videomonitor.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.nordatra.basic.BytesRequest;
import com.nordatra.basic.Network;
import com.nordatra.basic.Packet;
import com.nordatra.basic.Request;
import com.nordatra.bean.FileDownloadResponse;
import com.nordatra.bean.RequestResponseType;
import com.velritix.family.util.JsonUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.logging.Logger;

public class FileDownloader extends Thread {
	
	private final Network network;
	private final Request<?> request;
	private final Handler handler;
	private Logger logger = Logger.getLogger(FileDownloader.class.getSimpleName());
	
	private String filePath;
	private FutureCallback futureCallback;
	private ProgressCallback progressCallback;
	
	/**
	 * Monitor the download thread waits on while paused; notifyResume() wakes it.
	 */
	private final Object lock = new Object();
	/**
	 * Volatile so the loop sees changes made from other threads without holding lock.
	 */
	private volatile boolean paused = false;
	
	public FileDownloader(Network network, Request<?> request) {
		super();
		setName("juan_video_file_downloader");
		
		handler = new Handler(Looper.getMainLooper());
		
		this.network = network;
		this.request = request;
	}
	
	public void setFutureCallback(FutureCallback futureCallback) {
		this.futureCallback = futureCallback;
	}
	
	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}
	
	/**
	 * Only the name part of this path is used; run() places the file in
	 * DownloadConfig.DOWNLOAD_DIR.
	 */
	public FileDownloader setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	private void sendCompletedCommand() {
		BytesRequest completeRequest = new BytesRequest(
				RequestResponseType.FileDownloadCmdCompleted.getValue(), "".getBytes());

		network.performRequest(completeRequest);
	}
	
	public void notifyPause() {
		BytesRequest pauseRequest = new BytesRequest(
				RequestResponseType.FileDownloadCmdPause.getValue(), "".getBytes());

		network.performRequest(pauseRequest);
		
		// The flag is only checked at the top of each loop pass, so a packet already being read is
		// still written before the thread waits.
		paused = true;
	}
	
	public void notifyResume() {
		BytesRequest resumeRequest = new BytesRequest(
				RequestResponseType.FileDownloadCmdResume.getValue(), "".getBytes());

		network.performRequest(resumeRequest);
		
		paused = false;
		
		// paused is cleared before notify so the woken loop, rechecking the flag, leaves its wait
		// instead of waiting again.
		synchronized (lock) {
			lock.notify();
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// With a null request nothing is sent and the loop reads from the connection as it is.
		if (request != null) {			
			network.performRequest(request);
		}
		
		RandomAccessFile raf = null;
		File file = new File(filePath);
		long writed = 0;
		
		final File downloadFile = new File(DownloadConfig.DOWNLOAD_DIR, file.getName());
		// Creates the download folder if needed; if that fails, opening the file below throws and
		// ends the download through the error path.
		downloadFile.getParentFile().mkdirs();
		
		// Ends on interruption, on end of file (return) or on the first exception (break).
		while (!Thread.currentThread().isInterrupted()) {			
			if (paused) {
				synchronized (lock) {
					try {
						while (paused) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag that wait() cleared, then leaves the loop to
						// close the file and connection.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			
			try {
				if (raf == null) {
					// Opened once per run; the first packet sets where the writing starts.
					raf = new RandomAccessFile(downloadFile, "rw");
				}

				final Packet packet = network.readPacket();
				final FileDownloadResponse response = JsonUtil.getObject(
						new String(packet.getContent()),
						FileDownloadResponse.class);

				// The result is posted first, then the file is closed, the peer is told through
				// sendCompletedCommand() and the connection closed; returning here skips the
				// cleanup after the loop.
				if (response.isEof()) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (futureCallback != null) {
								futureCallback.onCompleted(null, downloadFile);
							}
						}
					});
					
					raf.close();
					
					sendCompletedCommand();
					network.close();
					
					return;
				}
				
				if (writed == 0) {
					// The first packet ends at downloaded, so the download starts rawLength before
					// it (the saved range); the file is cut there, dropping any older tail.
					raf.setLength(response.getDownloaded() - response.getRawLength());
					raf.seek(raf.length());
				}

				// writed counts the bytes of this run.
				writed += response.getRaw().length;
				logger.info("writed: " + writed + " bytes to file.");

				// Writes rawLength bytes of the raw array at the current position, which then
				// advances for the next packet.
				raf.write(response.getRaw(), 0, response.getRawLength());
				
				// response is a fresh final per pass, so each posted Runnable reports its own
				// packet's numbers.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (progressCallback != null) {
							progressCallback.onProgress(response.getDownloaded(),
									response.getTotal());
						}
					}
				});
			} catch (StackOverflowError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				final Exception error = e;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (futureCallback != null) {
							futureCallback.onCompleted(error, null);
						}
					}
				});
				break;
			}
		}
		
		// Reached on interrupt or error; the two closes are tried separately so one failing does
		// not skip the other.
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			network.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
