/*
 * Runs one network exchange on its own background thread. It sends the request if one is given
 * and, when a listener is set, reads a single packet. It then reports the packet, or the read
 * failure, on the main thread. Because a Thread can be started only once, each instance serves one
 * exchange.
 */
package com.velritix.family.videomonitor.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.nordatra.basic.Network;
import com.nordatra.basic.Packet;
import com.nordatra.basic.Request;

/**
 * 请求分发器
 *
 */
public class RequestDispatcher extends Thread
{

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread, whatever thread
     * runs the dispatcher.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 网络
    private final Network network;

    // 请求
    private final Request<?> request;

    // 响应事件监听器
    private Listener listener;

    /**
     * Creates a new dispatcher thread.
     */
    public RequestDispatcher(Network network,
                             Request<?> request,
                             Listener listener)
    {

        this.network = network;
        this.listener = listener;
        this.request = request;

        // 设置线程名称
        setName("juan_signal_dispatcher");
    }

    @Override
    public void run()
    {
        // Lowers the priority so this thread's network waits yield to UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A null request skips sending, and the thread only reads a reply.
        if(null != request) {
            network.performRequest(request);
        }

        // With no listener, nothing is read after the send.
        if(null != listener) {
            try {
                // One packet per run; a failed read goes to the listener as an error.
                final Packet packet = network.readPacket();
                // The packet is final so the posted runnable can capture it and read its fields
                // later on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(packet.getType(), packet.getLength(), packet.getContent());

                    }
                });

            } catch (final Exception e) {
                e.printStackTrace();
                // The caught exception is final so it can be carried into the main-thread
                // runnable.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        }

    }

    public interface Listener {
        public void onResponse(short type, long length, byte[] content);

        /**
         * Called on the main thread when no packet could be read.
         */
        public void onError(Exception e);
    }
}
