/*
 * Sets up an adb port forward from the PC's local port to the phone's log port whenever the
 * handler receives a message, but only while the system setting phone_connected equals 1.
 */
package com.nordatra.logservice.net;

import static com.nordatra.logservice.log.GlobalConstant.LOG_PC_LOCAL_PORT;
import static com.nordatra.logservice.log.GlobalConstant.LOG_PHONE_PORT;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.nordatra.logservice.Log4jApplication;

import java.io.OutputStream;
import java.net.Socket;

public class OutputLoggerSender {

    Process process;
    StreamGobbler errorGobbler, outputGobbler;
    OutputStream outputStream;

    Socket socket = null;


    /**
     * Any message, whatever its what, runs forwardAdbPort on the thread whose looper this Handler
     * was created on. That thread then blocks until the adb command exits.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            forwardAdbPort();
        }
    };


    /**
     * adb手机端到pc端端口转发
     */
    private void forwardAdbPort() {

        // Settings.System.getInt throws when phone_connected is absent. That case, like a failed
        // exec, is caught and only printed.
        try {
            //无信号手机不转发端口
            if (Settings.System.getInt(Log4jApplication.mLogApp.getContentResolver(),
                    "phone_connected") == 1) {
                // "adb forward tcp:22222 tcp:28888";
                process = Runtime.getRuntime().exec("adb forward tcp:"
                        + LOG_PC_LOCAL_PORT + " tcp:" + LOG_PHONE_PORT);
                // Each of the child's two output streams gets a StreamGobbler started before
                // waitFor, and the exit value is only printed.
                errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
                errorGobbler.start();

                outputGobbler = new StreamGobbler(process.getInputStream(), "STDOUT");
                outputGobbler.start();

                int exitVal = process.waitFor();
                System.out.println("exitVal=" + exitVal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send(String info) {
    }

    /**
     * 关闭连接
     */
    private void closeConnections() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (Exception e) {

        }
    }
}
