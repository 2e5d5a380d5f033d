/*
 * Wraps an autobahn WebSocketConnection so a signaling client can connect, queue outgoing text and
 * get events on one LooperExecutor thread. connect, send and disconnect throw unless called on
 * that thread, and the library's observer callbacks post their work back to it, so state and
 * wsSendQueue change only there. Text passed to send() before the socket opens waits in
 * wsSendQueue until connect() or onOpen flushes it. A client moves from NEW to CONNECTED, CLOSED
 * or ERROR, and connect() works only from NEW, so each instance connects once. disconnect(true)
 * can block until the close callback, which reaches it through closeEventLock rather than through
 * the executor.
 */
package org.bradarex.apprtc;

import android.os.SystemClock;
import android.util.Log;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketMessage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import org.bradarex.apprtc.util.LooperExecutor;

public class RooboWebSocketClient {

    private static final String TAG = "WebSocketClient";
    /**
     * Guards closeEvent: onClose sets it from the library's thread while disconnect(true) waits on
     * it from the looper thread.
     */
    private final Object closeEventLock = new Object();
    private final WebSocketEvents events;
    private final LooperExecutor executor;
    private WebSocketObserver wsObserver;
    private WebSocketConnection ws;
    private WebSocketConnectionState state;
    /**
     * Text handed to send() that has not been written yet; it is only touched on the looper
     * thread.
     */
    private final LinkedList<String> wsSendQueue;
    private String wsServerUrl;
    private boolean closeEvent;
    /**
     * Milliseconds that disconnect(true) passes to each wait for the close callback.
     */
    private static final int CLOSE_TIMEOUT = 1000;

    public enum WebSocketConnectionState {
        NEW,
        CONNECTED,
        CLOSED,
        ERROR
    }

    public interface WebSocketEvents {
        void onWebSocketOpened();

        void onWebSocketMessage(String message);

        void onWebSocketClose();

        void onWebSocketError(String description);
    }

    public WebSocketConnectionState getState() {
        return state;
    }

    public RooboWebSocketClient(final LooperExecutor executor, WebSocketEvents events) {
        this.executor = executor;
        this.events = events;
        this.wsSendQueue = new LinkedList<String>();
        state = WebSocketConnectionState.NEW;
    }

    public boolean isConnected() {
        // True only once connect() has created a connection that the library reports open; false
        // after disconnect() clears ws.
        return ws != null && ws.isConnected();
    }

    public void connect(final String wsUrl) {

        long start = SystemClock.elapsedRealtime();

        checkIfCalledOnValidThread();
        // Any state other than NEW, including CLOSED and ERROR, stops a reconnect, so a fresh
        // instance is needed.
        if (state != WebSocketConnectionState.NEW) {
            Log.e(TAG, "WebSocket is already connected.");
            return;
        }
        wsServerUrl = wsUrl;
        closeEvent = false;

        Log.d(TAG, "Connecting WebSocket to: " + wsUrl + ".");
        ws = new WebSocketConnection();
        wsObserver = new WebSocketObserver();
        try {
            // state stays NEW here; only the onOpen task moves it to CONNECTED.
            ws.connect(new URI(wsServerUrl), wsObserver);

            long end = SystemClock.elapsedRealtime();
            long cost = end - start;
            Log.d("RooboVideoImpl", "" + cost + "ms");

            Log.d(TAG, "isConnected: " + ws.isConnected());
            Log.d(TAG, "wsSendQueue: " + wsSendQueue.size());
            // A queued message is sent here only if the connection is already open. The queue is
            // emptied only in that case; otherwise onOpen flushes it.
            for (String tempStr : wsSendQueue) {
                if (ws.isConnected()) {
                    Log.d(TAG, "sendTextMessage: " + tempStr);
                    ws.sendTextMessage(tempStr);
                }
            }
            if (ws.isConnected()) {
                wsSendQueue.clear();
            }
        } catch (URISyntaxException e) {
            // Failures go through reportError, which sets ERROR on the looper thread and tells
            // events once.
            reportError("URI error: " + e.getMessage());
        } catch (WebSocketException e) {
            reportError("WebSocket connection error: " + e.getMessage());
        }
    }

    /**
     * Skips both the queue and the state checks, so the message is dropped silently when the
     * socket is not open. ws is used directly, so connect() must have run first.
     */
    public void sendTextMessage(String message) {
        Log.d(TAG, "sendTextMessage: " + message);
        if (ws.isConnected()) {
            ws.sendTextMessage(message);
        }
    }

    /**
     * In NEW, queued messages go out only when connect() or onOpen flushes the queue. In
     * CONNECTED the queue is flushed right away. In ERROR or CLOSED the message is logged and
     * dropped.
     */
    public void send(String message) {
        checkIfCalledOnValidThread();
        switch (state) {
            case NEW:
            case CONNECTED:
                Log.d(TAG, "WS ACC: " + message);
                wsSendQueue.add(message);
                // The new message is appended before the flush, so with A and B queued and C sent
                // now, the wire order is A, B, C.
                if (state == WebSocketConnectionState.CONNECTED && ws.isConnected()) {
                    for (String tempStr : wsSendQueue) {
                        ws.sendTextMessage(tempStr);
                    }
                    wsSendQueue.clear();
                }
                return;
            case ERROR:
            case CLOSED:
                Log.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
        }
    }

    public void disconnect(boolean waitForComplete) {
        checkIfCalledOnValidThread();
        Log.d(TAG, "Disonnect WebSocket. State: " + state);
        if (ws != null) {
            ws.disconnect();
            ws = null;
            wsSendQueue.clear();

            // CLOSED is set before waiting, so the onClose task sees it and does not call
            // onWebSocketClose for a close this side started.
            state = WebSocketConnectionState.CLOSED;

            if (waitForComplete) {
                synchronized (closeEventLock) {
                    // A timed wait ends the loop after at most CLOSE_TIMEOUT ms, whether or not
                    // onClose arrived; only an interrupt makes it wait again.
                    while (!closeEvent) {
                        try {
                            closeEventLock.wait(CLOSE_TIMEOUT);
                            break;
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Disonnecting WebSocket done.");
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first error reaches events; later ones in ERROR are just logged.
                if (state != WebSocketConnectionState.ERROR) {
                    state = WebSocketConnectionState.ERROR;
                    events.onWebSocketError(errorMessage);
                }
            }
        });
    }

    private void checkIfCalledOnValidThread() {
        if (!executor.checkOnLooperThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    /**
     * Library message carrying an optional payload, which stays null with the no-argument
     * constructor.
     */
    public static class Ping extends WebSocketMessage.Message {
        public byte[] mPayload = null;

        Ping() {
        }

        Ping(byte[] pPayload) {
            mPayload = pPayload;
        }
    }

    public static class Pong extends WebSocketMessage.Message {
        public byte[] mPayload = null;

        Pong() {
        }

        Pong(byte[] pPayload) {
            mPayload = pPayload;
        }
    }

    class WebSocketObserver implements WebSocket.WebSocketConnectionObserver {

        @Override
        public void onOpen() {
            Log.d(TAG, "WebSocket connection opened to: " + wsServerUrl);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // CONNECTED is set before the callback and the flush, so send() calls made
                    // inside onWebSocketOpened take the CONNECTED path.
                    state = WebSocketConnectionState.CONNECTED;
                    events.onWebSocketOpened();

                    for (String tempStr : wsSendQueue) {
                        if (ws.isConnected()) {
                            Log.d(TAG, "sendTextMessage: " + tempStr);
                            ws.sendTextMessage(tempStr);
                        }
                    }
                    // The queue is cleared even if the socket closed during the flush, so unsent
                    // items are dropped.
                    wsSendQueue.clear();
                }
            });
        }

        @Override
        public void onClose(WebSocketCloseNotification code, String reason) {
            Log.d(TAG, "WebSocket connection closed. Code: " + code + ". Reason: " + reason
                    + ". State: " + state);
            // The flag is signalled directly on the library thread, not through the executor:
            // disconnect(true) blocks the looper thread, so a posted task could not run until that
            // wait ended.
            synchronized (closeEventLock) {
                closeEvent = true;
                closeEventLock.notify();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (state != WebSocketConnectionState.CLOSED) {
                        state = WebSocketConnectionState.CLOSED;
                        events.onWebSocketClose();
                    }
                }
            });
        }

        @Override
        public void onTextMessage(final String payload) {
            Log.d(TAG, "WSS->C: " + payload);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Text that arrives after disconnect() or an error has left CONNECTED is
                    // dropped.
                    if (state == WebSocketConnectionState.CONNECTED) {
                        events.onWebSocketMessage(payload);
                    }
                }
            });
        }

        /**
         * Raw text and binary frames are ignored.
         */
        @Override
        public void onRawTextMessage(byte[] bytes) {

        }

        @Override
        public void onBinaryMessage(byte[] bytes) {

        }
    }

}
