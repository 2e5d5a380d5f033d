// Stand-in for xUtils 2 HttpUtils: requests and file downloads over HttpURLConnection on a small thread pool,
// results handed to the RequestCallBack on the main looper. A request's body is read and dropped; downloads
// keep the target's name.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 15000;
    private static final long LOADING_RATE_MILLIS = 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * The body is read and dropped; the callback, if any, gets a null result.
     */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
        return submit(new Callable<Void>() {
            @Override
            public Void call() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    int status = conn.getResponseCode();
                    if (status >= 300) {
                        failure(callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                    }
                    in.close();
                    success(callBack, null);
                } catch (IOException e) {
                    failure(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        });
    }

    /**
     * With autoResume an existing target continues from its length (Range); a server that answers
     * 200 instead of 206 sends the whole file again. autoRename is not acted on: the file keeps
     * target's name.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        return submit(new Callable<Void>() {
            @Override
            public Void call() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    conn = open(url);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int status = conn.getResponseCode();
                    if (status >= 300) {
                        failure(callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
                        return null;
                    }
                    boolean append = existing > 0 && status == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? existing : 0;
                    long length = contentLength(conn);
                    long total = length < 0 ? -1 : start + length;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(in, out, total, start, callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    success(callBack, file);
                } catch (IOException e) {
                    failure(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        });
    }

    private <T> HttpHandler<T> submit(Callable<Void> work) {
        FutureTask<Void> task = new FutureTask<Void>(work);
        EXECUTOR.execute(task);
        return new HttpHandler<T>(task);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        return conn;
    }

    /**
     * Reports progress at most once per LOADING_RATE_MILLIS, and once more at the end.
     */
    private void copy(InputStream in, OutputStream out, long total, long current, RequestCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long last = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (now - last >= LOADING_RATE_MILLIS) {
                last = now;
                loading(callBack, total, current);
            }
        }
        out.flush();
        loading(callBack, total, current);
    }

    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        post(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private <T> void success(final RequestCallBack<T> callBack, final T result) {
        post(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void failure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        post(callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(RequestCallBack<?> callBack, Runnable r) {
        if (callBack != null) {
            mainHandler.post(r);
        }
    }
}
