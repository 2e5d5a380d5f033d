package com.velritix.family.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.velritix.family.Host;
import com.velritix.family.Stage;
import com.velritix.family.util.FileUtil;
import com.velritix.family.view.touchview.TouchImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import server.RobotEvents;
import server.Store;

/** Motion-detection pictures from a message, the zoomable gallery and saving, a photo too small for the avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends Stage {

    private static byte[] jpeg(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The colour in the middle of the picture an image view shows. */
    private static int shown(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        assertTrue("a picture is shown", d instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
    }

    /** The robot detects motion: a message (category 9) with the two pictures it uploaded; returns their addresses. */
    private static String[] motionMessage(Store.Robot robot) throws Exception {
        JsonArray images = RobotEvents.act(SERVER, robot.mcid, "motion").getAsJsonArray("images");
        return new String[]{images.get(0).getAsString(), images.get(1).getAsString()};
    }

    /** The file the server keeps at the address. */
    private byte[] file(String url) {
        return store.files.get(name(url));
    }

    private static String name(String url) {
        return url.substring(url.indexOf("/files/") + 7);
    }

    /** The colour in the middle of a picture file. */
    private static int middle(byte[] picture) {
        Bitmap b = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private Host messages(Store.User u) {
        Host host = login(u.phone, "secret1");
        host.waitFor("butn_left", 5);
        host.tap("butn_left").tap("layout_message_center");
        host.waitFor("机器人02检测到有人移动", 5);
        return host;
    }

    private static boolean waitForFile(Host host, String path) {
        return host.waitUntil(() -> new File(path).isFile(), 5);
    }

    @Test
    public void viewTheMotionPicturesOfAMessage() throws Exception {
        Store.User u = account("13900000301", "secret1", "甲");
        String[] urls = motionMessage(bind(u, "PD1002", true));
        Host host = messages(u);

        host.tap("机器人02检测到有人移动");
        assertEquals(PicReviewActivity.class, host.top().getClass());
        String first = FileUtil.getDownloadImageFile(urls[0]);
        String second = FileUtil.getDownloadImageFile(urls[1]);
        assertTrue(waitForFile(host, first) && waitForFile(host, second));
        assertArrayEquals(file(urls[0]), Files.readAllBytes(new File(first).toPath()));
        host.settle(1);
        int one = middle(file(urls[0])), two = middle(file(urls[1]));
        assertFalse(near(one, two));
        assertTrue("the first picture, large", near(shown(host.find("show_pic")), one));
        assertTrue(near(shown(host.find("pic_two")), two));

        host.tap("layout_pic_two");
        host.settle(1);
        assertTrue("the second picture, large", near(shown(host.find("show_pic")), two));
    }

    @Test
    public void zoomThroughThePicturesAndSaveOne() throws Exception {
        Store.User u = account("13900000302", "secret1", "乙");
        String[] urls = motionMessage(bind(u, "PD1002", true));
        Host host = messages(u);
        host.tap("机器人02检测到有人移动");
        host.settle(1);

        host.tap("show_pic");
        assertEquals(GalleryActivity.class, host.top().getClass());
        assertTrue(host.has("1/2"));
        host.swipe("left");
        assertTrue(host.has("2/2"));
        host.settle(1);
        TouchImageView page = current(host);
        assertTrue(near(shown(page), middle(file(urls[1]))));

        float before = scale(page);
        touch(host, page, 0.05);
        touch(host, page, 0.05);
        assertTrue("a double tap zooms in", scale(page) > before * 1.5f);
        host.settle(0.5);

        touch(host, page, 1);
        assertTrue(host.has("save_pic"));
        host.tap("save_pic");
        host.settle(1);
        assertEquals("图片已保存", host.toast());
        String saved = FileUtil.getDownloadImageFile(urls[1]);
        assertArrayEquals(file(urls[1]), Files.readAllBytes(new File(saved).toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(saved)), scan.getData());

        // a single tap closes the gallery
        touch(host, current(host), 0.05);
        host.settle(0.5);
        assertEquals(PicReviewActivity.class, host.top().getClass());
    }

    @Test
    public void aMessageWithoutPicturesAndAMissingPicture() throws Exception {
        Store.User u = account("13900000303", "secret1", "丙");
        Store.Robot robot = bind(u, "PD1002", true);
        store.message(u, robot, 9, "没有图片的提醒");
        String[] urls = motionMessage(robot);
        byte[] first = store.files.remove(name(urls[0]));
        Host host = messages(u);

        host.tap("没有图片的提醒");
        assertEquals("图片不存在", host.toast());
        assertEquals(MsgCenterActivity.class, host.top().getClass());

        host.tap("机器人02检测到有人移动");
        host.settle(2);
        assertFalse("nothing kept of a picture the server lacks", new File(FileUtil.getDownloadImageFile(urls[0])).length() > 0);
        assertTrue(new File(FileUtil.getDownloadImageFile(urls[1])).isFile());
        Drawable large = ((ImageView) host.find("show_pic")).getDrawable();
        assertFalse("the placeholder, not a photo", large instanceof BitmapDrawable && near(shown(host.find("show_pic")), middle(first)));
    }

    @Test
    public void aPhotoUnder100PxIsNotCropped() throws Exception {
        Store.User u = account("13900000304", "secret1", "丁");
        bind(u, "PD1002", true);
        Host host = login(u.phone, "secret1");
        host.waitFor("butn_left", 5);
        host.tap("butn_left").tap("user_avatar");

        host.answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(photo("small.jpg", jpeg(90, 300, Color.GREEN)))));
        host.tap("layout_avatar").tap("butn_from_gallery");
        host.settle(1);
        assertEquals("图片太小，宽和高至少需要 100×100 像素", host.toast());
        assertEquals(SettingUserActivity.class, host.top().getClass());
    }

    /** A photo in the phone's pictures. */
    private static File photo(String name, byte[] bytes) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    /** The gallery page on screen. */
    private static TouchImageView current(Host host) {
        ViewGroup pager = (ViewGroup) host.find("viewer");
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (TouchImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static float scale(ImageView v) {
        float[] values = new float[9];
        new Matrix(v.getImageMatrix()).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A finger on the middle of the view for the given time. */
    private static void touch(Host host, View v, double seconds) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.settle(seconds);
        long up = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
        host.settle(0.1);
    }
}
