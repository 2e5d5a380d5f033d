package com.velritix.family.videomonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordatra.basic.BasicNetwork;
import com.nordatra.basic.BytesRequest;
import com.nordatra.bean.DownloadInfo;
import com.nordatra.bean.RequestResponseType;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.videomonitor.downloader.DownloadConfig;
import com.velritix.family.videomonitor.downloader.DownloadDBUtils;
import com.velritix.family.videomonitor.net.RequestDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.Relay;
import server.Store;

/** The robot's recordings over the video relay stand-in: list, download with pause and resume, play back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMonitorTest extends Stage {

    private static final String NAME = "F00800_1500000000000_1500000030000.mp4";

    @Before
    public void noSavedDownloads() throws Exception {
        DownloadDBUtils.deleteAll(DownloadInfo.class);
        new File(DownloadConfig.DOWNLOAD_DIR, NAME).delete();
    }

    private Host videoManager(Store.User u) {
        Host host = login(u.phone, "secret1");
        host.waitFor("butn_left", 5);
        host.waitUntil(() -> AccountUtil.isCurrentMasterEnable(), 5); // the robot's details come after login
        host.tap("butn_left").tap("layout_setting_normal").tap("layout_video_manager");
        return host;
    }

    /** The prepareExchange commands of this type the server forwarded to the robot. */
    private static List<JsonObject> prepared(Store.Robot robot, int type) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : commands(robot, "VideoMonitor/prepareExchange")) {
            if (c.get("type").getAsInt() == type) {
                found.add(c);
            }
        }
        return found;
    }

    /** The time the play-back line shows, from the recording's start. */
    private static long shown(View line) {
        return ReflectionHelpers.<Long>getField(line, "currentPointMillis") - 1500000000000L;
    }

    private static JsonObject connInfo(JsonObject command) {
        return JsonParser.parseString(command.get("connInfo").getAsString()).getAsJsonObject();
    }

    @Test
    public void listAndDownloadARecordingWithPauseAndResume() throws Exception {
        Store.User u = account("13900000201", "secret1", "甲");
        Store.Robot robot = bind(u, "PD1002", true);
        Relay.Video video = robot.videos.get(0);
        Host host = videoManager(u);

        assertTrue(host.waitFor(NAME, 5));
        assertEquals("succeed: 1", host.toast());
        assertTrue(host.has("duration: 30000"));
        JsonObject room = connInfo(prepared(robot, 2).get(0));
        assertTrue(room.get("roomid").getAsString().startsWith("PD1002|"));
        assertEquals("127.0.0.1", room.get("exchange_ip").getAsString());
        assertEquals(SERVER.port() + 2, room.get("exchange_port").getAsInt());

        host.tap(NAME);
        assertEquals("开始下载", host.toast());
        host.waitUntil(() -> !"0%".equals(host.text("progress_value")), 2);
        host.tap(NAME);
        assertEquals("已暂停", host.toast());
        host.settle(0.5);
        String paused = host.text("progress_value");
        host.settle(0.5);
        assertEquals("the robot sends nothing while paused", paused, host.text("progress_value"));
        assertNotEquals("100%", paused);

        host.tap(NAME);
        assertEquals("恢复下载", host.toast());
        assertTrue(host.waitFor("100%", 8));
        host.settle(0.3);
        assertEquals(NAME + " download completed", host.toast());
        assertArrayEquals(video.data, Files.readAllBytes(new File(DownloadConfig.DOWNLOAD_DIR, NAME).toPath()));
        JsonObject download = prepared(robot, 16).get(0);
        assertEquals(video.path, download.get("filePath").getAsString());
        assertEquals(0, download.get("range").getAsInt());
        host.tap(NAME);
        assertEquals("已下载", host.toast());

        // leaving the screen keeps the list and stops the robot's media server
        host.back();
        List<DownloadInfo> saved = DownloadDBUtils.findAll(DownloadInfo.class);
        assertEquals(1, saved.size());
        assertEquals(DownloadInfo.Status.Downloaded, saved.get(0).getStatus());
        assertEquals(100, saved.get(0).getProgress());
        assertEquals(1, prepared(robot, 8).size());
    }

    @Test
    public void aDownloadRunsWithACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Store.User u = account("13900000204", "secret1", "丁");
            bind(u, "PD1002", true);
            Host host = videoManager(u);
            assertTrue(host.waitFor(NAME, 5));

            host.tap(NAME);
            assertEquals("开始下载", host.toast());
            assertTrue(host.waitFor("100%", 8));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPausedDownloadFromTheSavedListGoesOnFromWhereItStopped() throws Exception {
        Store.User u = account("13900000205", "secret1", "戊");
        Store.Robot robot = bind(u, "PD1002", true);
        Relay.Video video = robot.videos.get(0);
        Host host = videoManager(u);
        assertTrue(host.waitFor(NAME, 5));
        host.tap(NAME);
        host.waitUntil(() -> !"0%".equals(host.text("progress_value")), 2);
        host.tap(NAME);
        assertEquals("已暂停", host.toast());
        host.back();

        // the list cannot be fetched this time, so the saved one shows
        robot.online = false;
        host.tap("layout_video_manager");
        host.settle(1);
        assertEquals("获取列表失败", host.toast());
        robot.online = true;

        host.tap(NAME);
        assertEquals("开始下载", host.toast());
        assertTrue(host.waitFor("100%", 8));
        host.settle(0.3);
        assertEquals(NAME + " download completed", host.toast());
        assertTrue(prepared(robot, 16).get(1).get("range").getAsLong() > 0);
        assertArrayEquals(video.data, Files.readAllBytes(new File(DownloadConfig.DOWNLOAD_DIR, NAME).toPath()));
    }

    @Test
    public void aFetchTheRelayHangsUpOnEndsWithAnError() throws Exception {
        // a room no robot was asked to: the relay reads the request and hangs up
        JsonObject room = new JsonObject();
        room.addProperty("exchange_ip", "127.0.0.1");
        room.addProperty("exchange_port", SERVER.port() + 2);
        room.addProperty("roomid", "PD9999|0000");
        System.loadLibrary("videoplayer_jni"); // as MediaHelper does
        BasicNetwork network = new BasicNetwork(room.toString());
        network.open();
        final Exception[] error = new Exception[1];
        new RequestDispatcher(network, new BytesRequest(RequestResponseType.FetchFileListRequest.getValue(), "{}".getBytes()),
                new RequestDispatcher.Listener() {
                    @Override
                    public void onResponse(short type, long length, byte[] content) {
                    }

                    @Override
                    public void onError(Exception e) {
                        error[0] = e;
                    }
                }).start();
        for (int i = 0; i < 100 && error[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        network.close();
        assertNotNull(error[0]);
    }

    @Test
    public void playBackTheRecordings() {
        Store.User u = account("13900000202", "secret1", "乙");
        Store.Robot robot = bind(u, "PD1002", true);
        Host host = videoManager(u);
        host.waitFor(NAME, 5);

        host.tap("play_back");
        assertEquals(VideoView.class, host.settleAndTop(1));
        String room = connInfo(prepared(robot, 4).get(0)).get("roomid").getAsString();
        assertFalse("playing: no loading sign", host.has("loading"));
        assertTrue("the player asked the robot for the video", SERVER.relay.received.contains(room + " 9"));
        // the first frame put the time line at the end of the recordings: no "back to live" toasts
        View line = host.find("video_controller");
        int toasts = ShadowToast.shownToastCount();
        host.settle(1);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // a drag of one pixel back from there seeks into the recording
        float x = line.getWidth() / 2f;
        long t = SystemClock.uptimeMillis(), sought = System.currentTimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 1, 10, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 1, 10, 0));
        long into = 30000 - (long) (360000f / (16 * line.getResources().getDisplayMetrics().density));
        // then the line moves on from there by the time played, inside the recording
        host.waitUntil(() -> shown(line) != into, 5);
        long played = System.currentTimeMillis() - sought;
        assertTrue(shown(line) + " after " + played + " ms", into < shown(line) && shown(line) <= into + played);

        host.back();
        assertEquals(VideoMonitorActivity.class, host.top().getClass());
        host.back();
        List<JsonObject> stops = prepared(robot, 8);
        assertEquals(1, stops.size());
        assertEquals(room, connInfo(stops.get(0)).get("roomid").getAsString());
    }

    @Test
    public void anOfflineRobotLeavesTheSavedListAndNoPlayBack() throws Exception {
        Store.User u = account("13900000203", "secret1", "丙");
        Store.Robot robot = bind(u, "PD1002", true);
        Host host = videoManager(u);
        host.waitFor(NAME, 5);
        host.back();
        robot.online = false;

        host.tap("layout_video_manager");
        host.settle(1);
        assertEquals("获取列表失败", host.toast());
        assertTrue("the saved list", host.has(NAME));
        assertEquals("0%", host.text("progress_value"));

        host.tap("play_back");
        assertEquals(VideoMonitorActivity.class, host.settleAndTop(1));
        assertTrue(prepared(robot, 4).isEmpty());
    }
}
