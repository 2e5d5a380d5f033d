// Stand-in for Baidu push PushManager: startWork binds at once with a user id and channel id kept for the install;
// when the system property family.server is set it also polls <family.server>/bdpush/poll for pass-through
// messages. Both reach the app's PushMessageReceiver as broadcasts to its package, sent from the main looper.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class PushManager {

    private static final String PREFS = "baidu_push";
    private static final long POLL_MILLIS = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Poller poller;

    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = digits(18);
            channelId = digits(19);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }

        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        bind.putExtra("method", PushMessageReceiver.METHOD_BIND);
        bind.putExtra("error_msg", 0);
        bind.putExtra("appid", String.valueOf(apiKey.hashCode() & 0x7fffffff));
        bind.putExtra("user_id", userId);
        bind.putExtra("channel_id", channelId);
        bind.putExtra("request_id", digits(10));
        deliver(app, bind);

        String server = System.getProperty("family.server");
        synchronized (PushManager.class) {
            if (server == null) {
                return;
            }
            String url = server.replaceAll("/+$", "") + "/bdpush/poll?channel=" + encode(channelId) + "&user=" + encode(userId);
            if (poller == null || poller.context != app || !poller.url.equals(url)) {
                if (poller != null) {
                    poller.stopped = true;
                }
                poller = new Poller(app, url);
                poller.start();
            }
        }
    }

    private static void deliver(final Context app, final Intent intent) {
        intent.setPackage(app.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append((char) ('1' + RANDOM.nextInt(9)));
        while (sb.length() < n) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Each poll answers a JSON array of strings, one pass-through message each, delivered in order.
     */
    private static final class Poller extends Thread {
        final Context context;
        final String url;
        volatile boolean stopped;

        Poller(Context context, String url) {
            super("baidu-push-poll");
            this.context = context;
            this.url = url;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    JSONArray messages = new JSONArray(get(url));
                    for (int i = 0; i < messages.length() && !stopped; i++) {
                        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
                        intent.putExtra("message_string", messages.getString(i));
                        deliver(context, intent);
                    }
                } catch (Exception e) {
                    // server not reachable or no answer yet: next poll
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static String get(String url) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "[]";
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                conn.disconnect();
            }
        }
    }
}
