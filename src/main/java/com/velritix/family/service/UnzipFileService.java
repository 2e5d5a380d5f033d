/*
 * Runs queued unzip tasks one after another on a private background thread. addTaskAndExecute adds
 * a task to a static queue shared by all instances, then starts the service. Each onStart records
 * its start id and posts a message. The handler empties the whole queue, then drops that id, and
 * calls stopSelf once no ids remain.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.velritix.family.task.UnZipFileTask;
import com.velritix.family.util.MLog;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UnzipFileService extends Service {

	private HandlerThread handlerThread ;
	private UnzipTaskHandler taskHandler;
	/**
	 * Start ids whose message has not yet been handled; the service stops only when this list is
	 * empty.
	 */
	private Vector<Integer> taskIds = new Vector<Integer>(5);

	/**
	 * Static, so tasks added before the service exists, or while it runs, are picked up by the
	 * next message handled.
	 */
	private static Queue<UnZipFileTask> taskQueue = new ConcurrentLinkedQueue<UnZipFileTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handlerThread = new HandlerThread("ot");
		handlerThread.start();
		taskHandler = new UnzipTaskHandler(handlerThread.getLooper());
	}

	final class UnzipTaskHandler extends Handler {

		public UnzipTaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message may run tasks enqueued by later starts. With starts 1 and 2, message 1
			// runs both tasks and message 2 finds the queue empty, then stops the service with id
			// 2.
			executeQueuedTasks();
			handleTaskEnd(msg.arg1);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The id is added before the message is sent, so handleTaskEnd never sees the list empty
		// while this message is still pending.
		taskIds.add(startId);
		Message msg = taskHandler.obtainMessage();
		msg.arg1 = startId;
		taskHandler.sendMessage(msg);
	}

	private static void enqueueTask(UnZipFileTask task) {
		taskQueue.offer(task);
	}

	public static void addTaskAndExecute(Context cxt, UnZipFileTask task) {
		enqueueTask(task);
		startUnzipService(cxt);
	}

	private void executeQueuedTasks() {
		while (!(taskQueue.isEmpty())) {
			UnZipFileTask task = taskQueue.poll();
			task.execute();
		}
	}

	private static void startUnzipService(Context context) {
		Intent intent = new Intent(context, UnzipFileService.class);
		context.startService(intent);
	}

	private void handleTaskEnd(int taskId) {
		// The Integer cast makes remove delete by value; an int argument would remove by index.
		taskIds.remove((Integer) taskId);
		if (taskIds.size() == 0) {
			MLog.logi("UnzipFileService", "UnzipFileService handleTaskEnd! no more task! stop! taskId:" + taskId);
			// Passes the last id handled, so the stop request belongs to the newest start seen.
			stopSelf(taskId);
		} else {
			MLog.logi("UnzipFileService", "UnzipFileService handleTaskEnd! has task continue! taskId:" + taskId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the handler thread's looper; messages still queued at that point are not handled.
		handlerThread.quit();
	}

}
