package com.velritix.family.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velritix.family.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Downloads from a local HTTP peer that serves /app.apk and honours "Range: bytes=N-".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadUtilTest {

    private final byte[] body = new byte[200000];
    private final Object[] result = new Object[1];
    private HttpServer server;
    private String url;
    private Application app;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(body, from, body.length - from);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsTheWholeFile() throws Exception {
        File target = new File(app.getFilesDir(), "365family.apk");
        final long[] loaded = new long[1];
        DownloadUtil.download(app, url, "365family.apk", target.getPath(), new DownloadUtil.DownloadCallback() {
            public void success() {
                result[0] = "success";
            }

            public void fail(HttpException error, String msg) {
                result[0] = error;
            }

            public void downloading(long total, long current, boolean isUploading) {
                loaded[0] = current;
            }
        });
        awaitResult();

        assertEquals("success", result[0]);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertEquals(body.length, loaded[0]);
    }

    @Test
    public void missingFileReportsTheHttpStatus() throws Exception {
        DownloadUtil.download(app, url.replace("app.apk", "none.apk"), "none.apk",
                new File(app.getFilesDir(), "none.apk").getPath(), new DownloadUtil.DownloadCallback() {
                    public void success() {
                        result[0] = "success";
                    }

                    public void fail(HttpException error, String msg) {
                        result[0] = error;
                    }

                    public void downloading(long total, long current, boolean isUploading) {
                    }
                });
        awaitResult();

        assertEquals(404, ((HttpException) result[0]).getExceptionCode());
    }

    /** Results come on the main looper. */
    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (10000 * Host.SLOW);
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", result[0] != null);
    }
}
