package org.bradarex.apprtc;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Fetches the TURN servers of a call over HTTP.
 */
public class RoomParametersFetcher {
    private static final int TURN_HTTP_TIMEOUT_MS = 5000;
    private Logger mLogger = Logger.getLogger(RoomParametersFetcher.class.getName());

    /**
     * Reads {"username", "password", "uris": [...]} from url; one server per uri. Any failure is
     * logged and gives an empty list, so the call goes on without TURN.
     */
    public List<PeerConnection.IceServer> requestTurnServers2(String url) {
        List<PeerConnection.IceServer> turnServers = new LinkedList<PeerConnection.IceServer>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TURN_HTTP_TIMEOUT_MS);
            connection.setReadTimeout(TURN_HTTP_TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Non-200 response when requesting TURN server from " + url + " : "
                        + connection.getHeaderField(null));
            }
            JSONObject responseJSON = new JSONObject(drainStream(connection.getInputStream()));
            String username = responseJSON.getString("username");
            String password = responseJSON.getString("password");
            JSONArray turnUris = responseJSON.getJSONArray("uris");
            for (int i = 0; i < turnUris.length(); i++) {
                turnServers.add(new PeerConnection.IceServer(turnUris.getString(i), username, password));
            }
        } catch (Exception e) {
            mLogger.info("requestTurnServers2 failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return turnServers;
    }

    private static String drainStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
