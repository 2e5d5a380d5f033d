// Stand-in for Autobahn (old Android API) WebSocketConnection, over Java-WebSocket's WebSocketClient;
// the observer is called on the main looper.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    public WebSocketConnection() {
    }

    /**
     * Returns once the connection is open or has failed, so that messages sent right after go out;
     * the observer hears onOpen, or onClose with CANNOT_CONNECT.
     */
    @Override
    public void connect(URI uri, final WebSocketConnectionObserver observer) throws WebSocketException {
        if (client != null && client.isOpen()) {
            throw new WebSocketException("already connected");
        }
        String scheme = uri.getScheme();
        if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                final WebSocketConnectionObserver.WebSocketCloseNotification notification;
                if (!opened) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
                } else if (code == CloseFrame.NORMAL) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL;
                } else if (code == CloseFrame.PROTOCOL_ERROR) {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.PROTOCOL_ERROR;
                } else {
                    notification = WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onClose(notification, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports it.
            }
        };
        try {
            client.connectBlocking();
        } catch (InterruptedException e) {
            throw new WebSocketException("interrupted while connecting");
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        try {
            client.send(payload);
        } catch (WebsocketNotConnectedException e) {
            // not open: the message is dropped
        }
    }

    @Override
    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }
}
