package com.velritix.family.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velritix.family.Base;
import com.velritix.family.service.PushControllerService;
import com.velritix.family.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Util.startPush binds at once, then the pass-through message that a local push peer queues
 * reaches PushControllerService through JuanPushMessageReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class JuanPushMessageReceiverTest {

    private static final String MESSAGE = "{\"id\":7,\"mt\":2000,\"type\":2000,\"aps\":{\"content\":\"hello\"}}";

    @Test
    public void bindsAndDeliversAQueuedMessage() throws Exception {
        final List<String> polls = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bdpush/poll", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                polls.add(exchange.getRequestURI().getQuery());
                String json = polls.size() == 1 ? "[" + org.json.JSONObject.quote(MESSAGE) + "]" : "[]";
                byte[] bytes = json.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("family.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Util.startPush(app);
            Intent started = null;
            long end = System.currentTimeMillis() + 10000;
            while (started == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(app).getNextStartedService();
                Thread.sleep(10);
            }

            assertEquals(PushControllerService.class.getName(), started.getComponent().getClassName());
            assertEquals(MESSAGE, started.getStringExtra("EXTRA_PUSH_MSG_CONTENT"));
            assertTrue(JuanPushMessageReceiver.hasBind(app));
            assertEquals("channel=" + Base.BaiduBindData.getChannelId() + "&user=" + Base.BaiduBindData.getUserId(),
                    polls.get(0));
        } finally {
            System.clearProperty("family.server");
            server.stop(0);
        }
    }
}
