package com.nordatra.logservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.nordatra.commonapi.file.Storage;
import com.nordatra.logservice.exception.CrashFileHelper;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File logging, crash upload. */
public class LogTest extends Stage {

    @Test
    public void appWritesItsLogFile() throws Exception {
        Host host = launch();
        assertEquals(LoginActivity.class, host.settleAndTop(0.5));
        account("13900000301", "secret1", "甲");
        host.type("phone", "13900000301").type("pwd", "secret1").tap("butn_login").waitFor("butn_left", 5);

        File log = new File(Storage.getUSBPath(), "log/365Family.log");
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        String first = lines.get(0);
        assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} INFO  "
                + "com\\.velritix\\.family\\.GlobalApplication\\.configureLog4j\\(GlobalApplication\\.java:\\d+\\) - Logger init success"));
        // the HTTP library's debug traces of the login (password hash, session token) stay out
        assertFalse(lines.toString(), lines.toString().contains("org.apache.http"));
    }

    @Test
    public void crashIsZippedUploadedAndDeleted() throws Exception {
        Host host = launch();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        }, "worker");
        worker.start();
        worker.join();
        File[] written = new File(Storage.getUSBPath(), "crash/java").listFiles();
        assertEquals(1, written.length);

        JsonObject upload = waitForUploads(host, 1).get(0);
        assertEquals("5e1f0c2a9b3d4e67", upload.get("mainctl").getAsString()); // the device id
        assertEquals("file", upload.get("content").getAsString());
        assertEquals("0", upload.get("start").getAsString());
        String name = upload.get("file").getAsString();
        assertTrue(name, name.startsWith("com.velritix.family_") && name.endsWith("_5e1f0c2a9b3d4e67.zip"));
        byte[] zip = store.files.get("crash/" + name);
        assertEquals(String.valueOf(zip.length), upload.get("size").getAsString());
        List<String> entries = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            entries.add(e.getName());
            if (e.getName().equals("crash.txt")) {
                String report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(report, report.contains("thread: worker") && report.contains("IllegalStateException: boom"));
            }
        }
        assertEquals("[crash.txt, 365Family.log]", entries.toString());
        host.settle(0.3);
        assertFalse(written[0].exists());
    }

    @Test
    public void nativeDumpsAreUploadedAtStartAndKeptWhenRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(CrashFileHelper.getNativeCrashDir() + app.getPackageName());
        assertTrue(dir.mkdirs());
        byte[] dump = "MDMP dump".getBytes(StandardCharsets.UTF_8);
        write(new File(dir, "a.dmp"), dump);
        write(new File(dir, "b.dmp"), dump);
        // crash.cfg on the storage names another address, which refuses them
        File cfg = new File(Storage.getUSBPath(), "crash.cfg");
        write(cfg, (SERVER.base() + "/nowhere\n").getBytes(StandardCharsets.UTF_8));

        app.onCreate(); // the app's process starts again
        Host host = launch();
        host.settle(1.5);
        assertEquals(2, dir.list().length);

        assertTrue(cfg.delete());
        app.onCreate();
        for (JsonObject upload : waitForUploads(host, 2)) {
            String name = upload.get("file").getAsString();
            assertTrue(name, name.startsWith(app.getPackageName() + "_") && name.endsWith(".dmp"));
            assertArrayEquals(dump, store.files.get("crash/" + name));
        }
        host.settle(0.3);
        assertEquals(0, dir.list().length);
    }

    private List<JsonObject> waitForUploads(Host host, int count) {
        host.waitUntil(() -> logged("upcrash").size() >= count, 10);
        List<JsonObject> found = logged("upcrash");
        assertEquals(count, found.size());
        return found;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
