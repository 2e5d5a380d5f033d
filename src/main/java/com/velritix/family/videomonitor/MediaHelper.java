/*
 * Sends video-monitor commands to the current master controller and moves media data over a relay
 * connection. Each operation creates a connection descriptor with GlobalConfig and puts it in a
 * request with a type code: 2 to fetch the file list, 4 to launch, 8 to stop, 16 to download, 32
 * to seek. That request is wrapped in a "VideoMonitor/prepareExchange" command and run by
 * SendMasterCmdTask. Listing and downloading then open a BasicNetwork on the same descriptor and
 * exchange binary requests over it. launcherMediaServer and signalSeek2Master write the connInfo
 * field and stopMediaServer reads it, so a stop addresses the latest launch or seek.
 */
package com.velritix.family.videomonitor;

import android.content.Context;

import com.nordatra.basic.BasicNetwork;
import com.nordatra.basic.BytesRequest;
import com.nordatra.bean.FetchFileListRequest;
import com.nordatra.bean.FetchFileListResponse;
import com.nordatra.bean.FileDownloadRequest;
import com.nordatra.bean.JuanVideoRequest;
import com.nordatra.bean.RequestResponseType;
import com.velritix.family.Base;
import com.velritix.family.R;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.videomonitor.downloader.FileDownloader;
import com.velritix.family.videomonitor.downloader.FutureCallback;
import com.velritix.family.videomonitor.downloader.ProgressCallback;
import com.velritix.family.videomonitor.net.RequestDispatcher;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MediaHelper {

	static {
		// Loaded once when the class initializes; if the library is absent, the first use of the
		// class fails with UnsatisfiedLinkError.
		System.loadLibrary("videoplayer_jni");
	}

	/**
	 * 回调接口
	 */
	public static interface Listener {
		/**
		 * The payload depends on the caller: launcherMediaServer passes the descriptor string,
		 * fetchVideoFileList a FetchFileListResponse, and signalSeek2Master the command task's raw
		 * result.
		 */
		public void onResponse(Object data);

		/**
		 * Receives either the command failure or a network open or transfer error.
		 */
		public void onError(Throwable e);
	}

	/**
	 * 回调接口
	 */
	public static interface Callback {
		/**
		 * Only signalRelayServer(Callback) uses this interface. onSuccess always gets an empty
		 * string, and onFailure gets an HTTP reason phrase or exception message, which may be the
		 * text "null".
		 */
		public void onSuccess(String data);
		public void onFailure(String error);
	}

	// 日志工具类
	private Logger logger;
	private Context context;
	/**
	 * Descriptor of the latest launch or seek. It stays null until one of them runs, and until
	 * then stopMediaServer passes null as the descriptor.
	 */
	private String connInfo;
	/**
	 * Downloaders enter the list only after their command succeeds, so cancelAllDownload cannot
	 * pause one whose command is still pending.
	 */
	private ArrayList<FileDownloader> downloaders;
	private ThreadPoolExecutor executor;
	/**
	 * Most recent seek task, kept so that a newer seek can cancel it.
	 */
	private SendMasterCmdTask pendingCmdTask;

	public MediaHelper(Context context) {
		logger = Logger.getLogger(MediaHelper.class.getSimpleName());
		this.downloaders = new ArrayList<FileDownloader>();
		// Core and maximum size are both 10 with an unbounded queue, so extra tasks wait instead
		// of being rejected, and the zero keep-alive has no effect.
		this.executor = new ThreadPoolExecutor(10, 10, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		this.context = context;
	}

	public void cancelAllDownload() {
		for (FileDownloader downloader : downloaders) {
			// Pauses each tracked downloader rather than discarding it; the list itself is not
			// cleared.
			downloader.notifyPause();
		}

		// After shutdown the executor accepts no new tasks, and this helper has no way to recreate
		// it.
		executor.shutdown();
	}

	public FileDownloader downloadFile(final String filePath, long rang, ProgressCallback progressCallback, FutureCallback futureCallback) {
		// Each download gets its own descriptor, so it leaves the connInfo field used by launch,
		// seek and stop unchanged.
		final String connInfo = GlobalConfig.createConnInfo();

		FileDownloadRequest fileDownloadRequest = new FileDownloadRequest();
		fileDownloadRequest.setFilePath(filePath);
		// The range travels only in the master command; the binary request sent over the network
		// carries just the path.
		fileDownloadRequest.setRange(rang);
		fileDownloadRequest.setConnInfo(connInfo);
		fileDownloadRequest.setType(16);
		fileDownloadRequest.setMainctl(AccountUtil.getCurrentMasterId());
		fileDownloadRequest.setToken(AccountUtil.getLoginData().getToken());
		fileDownloadRequest.setMyid(AccountUtil.getLoginData().getUserId());

		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		cmd.setAction("VideoMonitor/prepareExchange");
		cmd.setData(fileDownloadRequest);

		// A one-element array lets the anonymous listener, which can only capture final locals,
		// reach the downloader created further down.
		final FileDownloader[] holder = new FileDownloader[1];
		final BasicNetwork network = new BasicNetwork(connInfo);
		try {
			// The network is opened before the command is sent, so a failed open reports to
			// futureCallback, returns null and never contacts the master.
			network.open();
		} catch (Exception e) {
			if (futureCallback != null) {
				futureCallback.onCompleted(e, null);
			}
			return null;
		}

		FileDownloadRequest fileDataRequest = new FileDownloadRequest();
		fileDataRequest.setFilePath(filePath);

		String jsonRequest = JsonUtil.toJsonString(fileDataRequest);
		// getBytes encodes with the platform default charset.
		BytesRequest request = new BytesRequest(RequestResponseType.FileDownloadRequest.getValue(), jsonRequest.getBytes());

		// The downloader is returned unstarted and begins only when the master acknowledges.
		holder[0] = new FileDownloader(network, request);
		holder[0].setFilePath(filePath);

		holder[0].setProgressCallback(progressCallback);
		holder[0].setFutureCallback(futureCallback);

		TaskUtils.execute(new SendMasterCmdTask(context, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object data) {
				super.onSucceed(data);
				// Started and tracked on acknowledgement, so the reference returned to the caller
				// and the list entry are the same object.
				holder[0].start();
				downloaders.add(holder[0]);
			}

			@Override
			public void onFailed(Throwable throwable) {
				super.onFailed(throwable);
				// On command failure the opened network is closed and the downloader never starts.
				// futureCallback is not called on this path; only the log records it.
				network.close();
				if (throwable instanceof ApiException) {
					ApiException apiException = (ApiException) throwable;
					// Codes -2 and -321 get their mapped messages from ErrorCodeData. Any other
					// failure, including non-API exceptions, logs the generic send-failure string.
					// The same mapping repeats in every command listener below.
					if (-2 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-2));
					} else if (-321 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-321));
					} else {
						MLog.logd(O_TAG, R.string.send_exp_failed);
					}
				} else {
					MLog.logd(O_TAG, R.string.send_exp_failed);
				}
			}
		}), cmd);

		return holder[0];
	}

	/**
	 * 关闭媒体服务器
	 */
	public void stopMediaServer() {

		// 请求数据
		JuanVideoRequest vedioRequest = new JuanVideoRequest();
		vedioRequest.setMainctl(AccountUtil.getCurrentMasterId());
		// Reuses the descriptor from the latest launch or seek, so a stop only addresses a room
		// after one of those has run.
		vedioRequest.setConnInfo(connInfo);
		vedioRequest.setType(8);
		vedioRequest.setMyid(AccountUtil.getLoginData().getUserId());
		vedioRequest.setToken(AccountUtil.getLoginData().getToken());

		// 请求方法封装
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		cmd.setAction("VideoMonitor/prepareExchange");
		cmd.setData(vedioRequest);

		TaskUtils.execute(new SendMasterCmdTask(context, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object data) {
				// Nothing is reported on success, since a stop takes no caller callback.
				super.onSucceed(data);
			}

			@Override
			public void onFailed(Throwable throwable) {
				super.onFailed(throwable);
				if (throwable instanceof ApiException) {
					ApiException apiException = (ApiException) throwable;
					if (-2 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-2));
					} else if (-321 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-321));
					} else {
						MLog.logd(O_TAG, R.string.send_exp_failed);
					}
				} else {
					MLog.logd(O_TAG, R.string.send_exp_failed);
				}
			}
		}), cmd);
	}

	/**
	 * 启动媒体服务器
	 */
	public void launcherMediaServer(final Listener listener) {
		final String connInfo = GlobalConfig.createConnInfo();
		// Stored before sending, so stopMediaServer targets this same descriptor even while the
		// launch is still in flight.
		this.connInfo = connInfo;

		// 请求数据
		JuanVideoRequest vedioRequest = new JuanVideoRequest();
		vedioRequest.setMainctl(AccountUtil.getCurrentMasterId());
		vedioRequest.setConnInfo(connInfo);
		vedioRequest.setType(4);
		vedioRequest.setMyid(AccountUtil.getLoginData().getUserId());
		vedioRequest.setToken(AccountUtil.getLoginData().getToken());

		// 请求方法封装
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		cmd.setAction("VideoMonitor/prepareExchange");
		cmd.setData(vedioRequest);

		TaskUtils.execute(new SendMasterCmdTask(context, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object data) {
				super.onSucceed(data);
				if (listener != null) {
					// Reads the field when the callback runs, so a launch or seek started in the
					// meantime would supply its newer descriptor.
					listener.onResponse(MediaHelper.this.connInfo);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				super.onFailed(throwable);
				if (listener != null) {
					// The listener hears about the failure before the log lines are written.
					listener.onError(throwable);
				}
				if (throwable instanceof ApiException) {
					ApiException apiException = (ApiException) throwable;
					if (-2 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-2));
					} else if (-321 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-321));
					} else {
						MLog.logd(O_TAG, R.string.send_exp_failed);
					}
				} else {
					MLog.logd(O_TAG, R.string.send_exp_failed);
				}
			}
		}), cmd);
	}

	/**
	 * 获取视频文件列表
	 */
	public void fetchVideoFileList(final Listener listener) {
		// The request is built on a new thread that only hands the command to TaskUtils; the
		// callbacks come from the task and the dispatcher, not from this thread.
		new Thread(new Runnable() {
			public void run() {
				final String connInfo = GlobalConfig.createConnInfo();

				JuanVideoRequest videoRequst = new JuanVideoRequest();
				videoRequst.setConnInfo(connInfo);
				videoRequst.setType(2);
				videoRequst.setMainctl(AccountUtil.getCurrentMasterId());
				videoRequst.setMyid(AccountUtil.getLoginData().getUserId());
				videoRequst.setToken(AccountUtil.getLoginData().getToken());

				JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
				cmd.setAction("VideoMonitor/prepareExchange");
				cmd.setData(videoRequst);

				TaskUtils.execute(new SendMasterCmdTask(context, new OnTaskExecuteListener() {
					@Override
					public void onSucceed(Object data) {
						super.onSucceed(data);
						// Opened only after the master acknowledges, using the same descriptor and
						// so the same room id the master was given.
						final BasicNetwork network = new BasicNetwork(connInfo);
						try {
							network.open();
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onError(e);
							}
							// A failed open ends the fetch here: the listener gets the exception
							// and nothing is sent.
							return;
						}

						FetchFileListRequest mediaRequest = new FetchFileListRequest();
						String jsonRequest = JsonUtil.toJsonString(mediaRequest);
						// The list request carries no fields; the type code from
						// RequestResponseType tells the peer what is being asked.
						BytesRequest request = new BytesRequest(RequestResponseType.FetchFileListRequest.getValue(), jsonRequest.getBytes());
						new RequestDispatcher(network, request, new RequestDispatcher.Listener() {
							@Override
							public void onResponse(short type, long size, byte[] data) {
								// The network is closed on both response and error, so each fetch
								// uses exactly one connection.
								network.close();

								// The bytes are decoded with the platform default charset before
								// JSON parsing.
								FetchFileListResponse response = JsonUtil.getObject(new String(data), FetchFileListResponse.class);

								if (listener != null) {
									listener.onResponse(response);
								}
							}

							@Override
							public void onError(Exception e) {
								network.close();

								if (listener != null) {
									listener.onError(e);
								}
							}
						}).start();
					}

					@Override
					public void onFailed(Throwable throwable) {
						super.onFailed(throwable);
						// This path also logs the throwable at error level before notifying the
						// listener.
						MLog.loge(O_TAG, throwable);
						if (listener != null) {
							listener.onError(throwable);
						}

						if (throwable instanceof ApiException) {
							ApiException apiException = (ApiException) throwable;
							if (-2 == apiException.getErrorCode()) {
								MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-2));
							} else if (-321 == apiException.getErrorCode()) {
								MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-321));
							} else {
								MLog.logd(O_TAG, R.string.send_exp_failed);
							}
						} else {
							MLog.logd(O_TAG, R.string.send_exp_failed);
						}
					}
				}), cmd);
			}
		}).start();
	}

	/**
	 * 信令转发服务器
	 * */
	public void signalRelayServer() {
		HttpUtils httpUtils = new HttpUtils();
		// A fire-and-forget GET carrying the user id; with a null callback, the reply is ignored.
		httpUtils.send(HttpRequest.HttpMethod.GET, Base.local(String.format("http://203.0.113.20:8081/vod/seek.php?myid=%s", AccountUtil.getUserId())), null);
	}

	public void signalRelayServer(final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// Sends the same request as the overload above, but on its own thread, so the
					// blocking connection does not hold up the caller.
					URL url = new URL(Base.local(String.format("http://203.0.113.20:8081/vod/seek.php?myid=%s", AccountUtil.getUserId())));
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();

					// Only 200 counts as success. Every other code, listed or not, reaches
					// onFailure with its reason phrase; a 404 reply, for example, passes the
					// server's phrase for that status.
					switch (connection.getResponseCode()) {
						case HttpURLConnection.HTTP_OK:
							if (callback != null) {
								callback.onSuccess("");
							}
							break;

						case HttpURLConnection.HTTP_BAD_REQUEST:
							case HttpURLConnection.HTTP_FORBIDDEN:
								case HttpURLConnection.HTTP_NOT_FOUND:
									case HttpURLConnection.HTTP_GONE:
										case HttpURLConnection.HTTP_BAD_GATEWAY:
											case HttpURLConnection.HTTP_UNAVAILABLE:

							if (callback != null) {
								callback.onFailure(String.valueOf(connection.getResponseMessage()));
							}
							break;
						default:
							if (callback != null) {
								callback.onFailure(String.valueOf(connection.getResponseMessage()));
							}
							break;

					}

				} catch(MalformedURLException e){
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(String.valueOf(e.getMessage()));
					}
				} catch(IOException e){
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(String.valueOf(e.getMessage()));
					}
				} finally{
					if(connection != null){
						// Runs after success, a failure status or an exception alike, releasing
						// the connection.
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 信令发送给主控器
	 */
	public void signalSeek2Master(String timeStamp, long duration, final Listener listener) {
		final String connInfo = GlobalConfig.createConnInfo();
		// The field is overwritten before the timestamp is parsed, so a bad timestamp still
		// replaces the descriptor that stopMediaServer will use.
		this.connInfo = connInfo;

		// 请求数据
		JuanVideoRequest vedioRequest = new JuanVideoRequest();
		vedioRequest.setMainctl(AccountUtil.getCurrentMasterId());
		vedioRequest.setConnInfo(connInfo);
		vedioRequest.setType(32);
		vedioRequest.setMyid(AccountUtil.getLoginData().getUserId());
		vedioRequest.setToken(AccountUtil.getLoginData().getToken());
		// The timestamp must be a decimal string; otherwise NumberFormatException reaches the
		// caller and no task is sent.
		vedioRequest.setTimestamp(Long.parseLong(timeStamp));
		vedioRequest.setDuration(duration);

		// 请求方法封装
		JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
		cmd.setAction("VideoMonitor/prepareExchange");
		cmd.setData(vedioRequest);

		// Only one seek may be pending: an earlier seek that is not yet cancelled is cancelled
		// before the new one is queued.
		if (pendingCmdTask != null && !pendingCmdTask.isCancelled) {
			pendingCmdTask.cancel(true);
			pendingCmdTask = null;
		}

		// Stored before execution so that the next seek can find and cancel it.
		pendingCmdTask = new SendMasterCmdTask(context, new OnTaskExecuteListener() {
			@Override
			public void onSucceed(Object data) {
				super.onSucceed(data);
				if (listener != null) {
					// Passes the task's result through unchanged.
					listener.onResponse(data);
				}
			}

			@Override
			public void onFailed(Throwable throwable) {
				super.onFailed(throwable);
				if (listener != null) {
					listener.onError(throwable);
				}

				if (throwable instanceof ApiException) {
					ApiException apiException = (ApiException) throwable;
					if (-2 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-2));
					} else if (-321 == apiException.getErrorCode()) {
						MLog.logd(O_TAG, ErrorCodeData.getErrorMsg(-321));
					} else {
						MLog.logd(O_TAG, R.string.send_exp_failed);
					}
				} else {
					MLog.logd(O_TAG, R.string.send_exp_failed);
				}
			}
		});
		TaskUtils.execute(pendingCmdTask, cmd);
	}
}
