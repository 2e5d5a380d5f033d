/*
 * Runs a TCP server that only listens on the loopback address at a fixed port, and writes text
 * lines to whichever client connected last. A background ServerThread accepts connections in a
 * loop and keeps only the newest socket, closing the one before it. send and
 * isPudingConnectedByAdb write to that socket. All of this state is static and shared by the
 * accept thread and the callers. startServerSocket always calls stopServerSocket first, so at most
 * one thread should own the port.
 */
package com.velritix.family.util;

import android.text.TextUtils;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ADBSocketUtil {
    public static final String TAG = ADBSocketUtil.class.getSimpleName();
    private static final int PORT = 28459;
    /**
     * Cleared by stopServerSocket, or by the current thread when accepting fails, to end the
     * accept loop.
     */
    private static boolean running = false;
    private static ServerSocket serverSocket;
    private static Socket socket;
    private static ServerThread serverThread;

    static class ServerThread extends Thread {
        @Override
        public void run() {
            MLog.logd(TAG, "ServerThread run");
            running = true;
            try {
                // Binding to the loopback address keeps other hosts from connecting. A backlog of
                // 0 lets the implementation pick its default queue length.
                serverSocket = new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
                while (running) {
                    // The old socket is closed only after a new client is accepted, so socket
                    // keeps pointing at a live client until it is replaced.
                    Socket previous = socket;
                    socket = serverSocket.accept();
                    if (previous != null) {
                        try {
                            previous.close();
                        } catch (Exception ignored) {
                        }
                    }
                    MLog.logd(TAG, "mServerSocket.accept()");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.loge(TAG, e + "set Appconfig.masterId=null");
                // stopServerSocket closes the listening socket, which makes accept throw in the
                // old thread. That can happen after startServerSocket has already put a new thread
                // in serverThread. The identity check stops a stale thread from clearing the
                // running flag that the new thread just set.
                if (serverThread == this) {
                    running = false;
                }
            }
        }
    }

    public static void startServerSocket() {
        try {
            MLog.logd(TAG, "startServerSocket");
            // Stopping first releases the fixed port, so the new thread can bind it again.
            stopServerSocket();
            serverThread = new ServerThread();
            serverThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
        }
    }

    public static void stopServerSocket() {
        try {
            MLog.logd(TAG, "stopServerSocket");
            running = false;
            if(serverThread != null){
                // An interrupt does not unblock ServerSocket.accept. Closing serverSocket below is
                // what ends the blocked call.
                serverThread.interrupt();
            }
            if(socket != null){
                socket.close();
            }
            if(serverSocket != null){
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
        }
    }

    public static boolean isPudingConnectedByAdb() {
        return send("isPudingConnectedByAdb");
    }

    /**
     * Returns true only when the write and flush finish. With no accepted client, empty content or
     * a write error, it returns false. The content gets CRLF appended and is encoded with the
     * platform default charset.
     */
    public static boolean send(String content) {
        boolean isAdbConnected = false;
        try {
            if (socket == null) {
                MLog.logd(TAG, "mSocket is null");
            } else {
                if (TextUtils.isEmpty(content)) {
                    MLog.logd(TAG, "content is null");
                } else {
                    content = content + "\r\n";
                    OutputStream os;
                    os = socket.getOutputStream();
                    os.write(content.getBytes());
                    os.flush();
                    MLog.logd(TAG, "adb send success");
                    isAdbConnected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
        }
        return isAdbConnected;
    }
}
