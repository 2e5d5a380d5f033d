package com.velritix.family.rpc;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * HTTP peer on 127.0.0.1 (free port) for the RPC tests: answers every request with the status and
 * body the test sets, and keeps the last request.
 */
class LocalPeer {
    private final HttpServer server;

    volatile int status = 200;
    volatile String reply = "{\"result\":0,\"msg\":\"ok\"}";

    volatile int requests;
    volatile String method;
    volatile String path;
    volatile String contentType;
    volatile String body;

    LocalPeer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                method = exchange.getRequestMethod();
                path = exchange.getRequestURI().getPath();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                body = read(exchange.getRequestBody());
                byte[] out = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /**
     * RPCHelper for this test's application: the helper is a singleton that keeps the first
     * application it was given, and each test has a new one.
     */
    static RPCHelper newHelper(Context app) throws Exception {
        Field instance = RPCHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return RPCHelper.getInstance(app);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
