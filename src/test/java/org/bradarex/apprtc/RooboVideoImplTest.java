package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.EglBase;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A call from the phone to a robot over a local signalling peer that logs in, accepts the call
 * and answers the offer: the call gets connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RooboVideoImplTest {

    @Test
    public void callIsAcceptedAndConnected() throws Exception {
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        WebSocketServer peer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onMessage(WebSocket conn, String message) {
                try {
                    JSONObject frame = new JSONObject(message);
                    if ("login".equals(frame.getString("type"))) {
                        conn.send("{\"type\":\"login_ack\",\"status\":\"ok\"}");
                    } else if ("msg".equals(frame.getString("type"))) {
                        String type = new JSONObject(frame.getString("body")).getString("type");
                        bodies.add(type);
                        JSONObject reply = new JSONObject().put("type", "msg")
                                .put("from", frame.getString("to")).put("to", frame.getString("from"));
                        if ("call".equals(type)) {
                            conn.send(reply.put("body", "{\"type\":\"ack_call\",\"status\":\"accept\"}").toString());
                        } else if ("offer".equals(type)) {
                            String answer = new JSONObject().put("type", "answer").put("sdp", "v=0\r\nm=audio 9 RTP/AVP 0\r\n").toString();
                            conn.send(reply.put("body", answer).toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        peer.start();
        while (peer.getPort() == 0) {
            Thread.sleep(10);
        }
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RooboRTCClient.LoginParameters login = new RooboRTCClient.LoginParameters("u1", "pwd", "robot1", true, "1", "token", "user");
        RooboVideoImpl video = new RooboVideoImpl(RuntimeEnvironment.getApplication(),
                new RooboVideoPresenter.RenderContext(EglBase.create(), null, null), login,
                "ws://127.0.0.1:" + peer.getPort() + "/ws");
        video.setRooVideoEventListener(new RooboVideoPresenter.RooboVideoEvent() {
            public void onOutgoingCall(String username) {
                events.add("outgoing " + username);
            }

            public RooboVideoPresenter.VideoState onIncomingCall(String username) {
                return RooboVideoPresenter.VideoState.BUSY;
            }

            public void onHangup() {
            }

            public void onCallConnected() {
                events.add("connected");
            }

            public void onCallDisconnect() {
            }

            public void onException(int errorCode, String errorMsg) {
                events.add("error " + errorMsg);
            }

            public void onCallAccepted() {
                events.add("accepted");
            }

            public void onCallRejected(String errorMsg) {
            }
        });
        video.init();
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("connected") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        video.onDestroy();
        peer.stop();

        assertEquals("[outgoing robot1, accepted, connected]", events.toString());
        assertEquals("[call, offer]", bodies.toString());
    }
}
