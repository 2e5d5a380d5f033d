package com.velritix.family;

import android.os.Environment;

import com.velritix.family.model.data.BaiduBind;

import org.apache.log4j.Logger;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * Server addresses and app-wide state. LoginActivity rewrites the URLs when the environment is
 * chosen on the login screen.
 */
public class Base {

    public static String URL_HOST = local("http://dev.service.example/api");
    public static String URL_WEBSOCKET = local("wss://video-dev.service.example:8080/ws");
    public static String URL_WEBSOCKET_ROOM_URL = local("https://video-dev.service.example");

    // shows the dev / test / online choice on the login screen
    public static boolean OPEN_CHOOSE_ENV = true;

    // Baidu push bind result, null until the push service has bound
    public static BaiduBind BaiduBindData;

    // where downloaded animations are unpacked
    public static String ANIM_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + AppConfig.PATH + "anim";

    // built-in avatars: "default:N" selects Avatars.get(N)
    public static List<Integer> Avatars = Arrays.asList(R.drawable.avatar_default);

    public static final Logger VODLogger = Logger.getLogger("VOD");

    // Address setting family.server (http://host:port): same path there; websocket ws:// on port+1
    public static String local(String url) {
        String server = System.getProperty("family.server");
        if (server == null || url == null) return url;
        URI s = URI.create(server), u = URI.create(url);
        boolean ws = u.getScheme().startsWith("ws");
        return (ws ? "ws" : s.getScheme()) + "://" + s.getHost() + ":" + (s.getPort() + (ws ? 1 : 0))
                + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    }

    // Address setting: the video relay at <host>:<port+2>; without it the given address
    public static InetSocketAddress relay(String host, int port) {
        String server = System.getProperty("family.server");
        if (server == null) return InetSocketAddress.createUnresolved(host, port);
        URI s = URI.create(server);
        return InetSocketAddress.createUnresolved(s.getHost(), s.getPort() + 2);
    }
}
