package com.velritix.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Plays Android's part for the app under Robolectric: creates the application from the manifest, starts
 * the launcher activity by its MAIN/LAUNCHER intent, runs the main looper, creates the activities and
 * services the app starts, finishes and returns results, and reads host commands from standard input.
 * Start: see README (it starts the stand-in server first and points the address setting at it).
 */
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
    private final Map<Activity, Intent> startIntents = new HashMap<Activity, Intent>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final java.util.Set<SurfaceHolder> surfaces = new java.util.HashSet<SurfaceHolder>();
    private int toastsSeen;
    private int serviceStarts;
    /** Intents the app handed to other apps (SMS, maps...), in order. */
    public final List<Intent> otherApps = new ArrayList<Intent>();
    private final Map<String, Intent> answers = new HashMap<String, Intent>();

    /** The phone on Wi-Fi with its storage card, and the app started from its icon. */
    public static Host launch() {
        Host host = new Host();
        LIVE.add(host);
        host.joinWifi("HomeWiFi", "02:00:00:00:01:00");
        // the phone's storage card is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the device's own id (apps without a phone-state permission get no IMEI)
        android.provider.Settings.Secure.putString(host.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e67");
        // the phone's media framework knows the app's sounds and their lengths
        try {
            for (java.lang.reflect.Field raw : R.raw.class.getFields()) {
                int id = raw.getInt(null);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(oggMillis(host.app.getResources().openRawResource(id).readAllBytes()), 0));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        host.tapIcon();
        return host;
    }

    /** Starts the launcher activity by its MAIN/LAUNCHER intent, as the system does when the app's icon is tapped. */
    private void tapIcon() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, -1, null);
        settle(1);
    }

    /** The phone is on a Wi-Fi network (as at home) and the connectivity service says so. */
    private void joinWifi(String ssid, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress("02:00:00:00:02:00");
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
        // a scan finds the network the phone is on
        inRange.clear();
        wifiInRange(ssid, info.getBSSID());
    }

    private final List<android.net.wifi.ScanResult> inRange = new ArrayList<android.net.wifi.ScanResult>();

    /** One more Wi-Fi network that the phone's scans find. */
    public Host wifiInRange(String ssid, String bssid) {
        inRange.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        WifiManager wm = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(new ArrayList<android.net.wifi.ScanResult>(inRange));
        return this;
    }

    /** The phone moves to another Wi-Fi network: the system tells the apps that connectivity changed. */
    public Host switchWifi(String ssid, String bssid) {
        joinWifi(ssid, bssid);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(0.5);
        return this;
    }

    /** The phone leaves Wi-Fi for the mobile network: the system tells the apps that connectivity changed. */
    public Host useMobileData() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(0.5);
        return this;
    }

    /** Starts a service of the app from outside it, as `adb shell am startservice` does; any thread may call it. */
    public void startService(final Intent intent) {
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.startService(intent);
            }
        });
    }

    /**
     * The next time the app asks another app for a result with this action (e.g. a picture from the
     * gallery), that app answers RESULT_OK with the given intent instead of RESULT_CANCELED.
     */
    public Host answer(String action, Intent result) {
        answers.put(action, result);
        return this;
    }

    /** Runs the app for the given time and tells which screen is on top. */
    public Class<?> settleAndTop(double seconds) {
        settle(seconds);
        return top().getClass();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's requests (activities, services, finishes) for about the given time. */
    public void settle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (top() != null) {
                // the frame's draw pass (it runs the views' scrolls), of the screen and of a dialog in front of it
                draw(top().getWindow().getDecorView());
                if (window() != top().getWindow().getDecorView()) {
                    draw(window());
                }
            }
            boolean changed;
            do {
                changed = startRequested() | finishFinished() | startServices() | createSurfaces();
                shadowOf(Looper.getMainLooper()).idle();
            } while (changed);
            sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private boolean startRequested() {
        boolean any = false;
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            start(next.intent, next.requestCode, top());
            any = true;
        }
        return any;
    }

    private void start(Intent intent, int requestCode, Activity from) {
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = null;
        if (intent.getComponent() != null) {
            try {
                info = pm.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
        } else {
            ResolveInfo r = pm.resolveActivity(intent, 0);
            info = r == null ? null : r.activityInfo;
        }
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            System.out.println("[host] for another app (not run here): " + intent);
            otherApps.add(intent);
            if (from != null && requestCode >= 0) {
                Intent answer = answers.remove(intent.getAction());
                shadowOf(from).receiveResult(intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            }
            return;
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.getClass().getName().equals(info.name)) {
                continue;
            }
            boolean onTop = i == stack.size() - 1;
            if ((clearTop && !clearTask) || (onTop && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                while (stack.size() > i + 1) {
                    remove(stack.size() - 1, false);
                }
                stack.get(i).pause().newIntent(intent).resume();
                return;
            }
        }
        if (clearTask) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1, false);
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Activity previous = top();
            if (previous != null) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            if (requestCode >= 0 && from != null) {
                requestCodes.put(c.get(), requestCode);
                startIntents.put(c.get(), intent);
            }
            c.setup();
            if (previous != null && !previous.isFinishing()) {
                for (ActivityController<? extends Activity> p : stack) {
                    if (p.get() == previous) {
                        p.stop();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives each shown SurfaceView its surface, as the window manager does. */
    private boolean createSurfaces() {
        boolean any = false;
        if (top() == null) {
            return false; // the app has no screen left
        }
        // the screen's window gets its surfaces whatever dialog is in front of it
        for (SurfaceView view : views(top().getWindow().getDecorView(), SurfaceView.class)) {
            SurfaceHolder holder = view.getHolder();
            if (view.isShown() && surfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                        shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
                }
                any = true;
            }
        }
        return any;
    }

    private static <T> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    private boolean finishFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                remove(i, true);
                any = true;
            }
        }
        return any;
    }

    private void remove(int index, boolean deliver) {
        ActivityController<? extends Activity> c = stack.remove(index);
        Activity gone = c.get();
        boolean wasTop = index == stack.size();
        c.pause().stop().destroy();
        Integer code = requestCodes.remove(gone);
        Intent started = startIntents.remove(gone);
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            if (deliver && code != null) {
                ShadowActivity shadow = shadowOf(gone);
                shadowOf(back.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
            }
            back.restart().resume();
        }
    }

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
                if (r == null) {
                    System.out.println("[host] no service for " + intent);
                    continue;
                }
                component = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            }
            ServiceController<? extends Service> c = services.get(component.getClassName());
            try {
                if (c == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                    c = Robolectric.buildService(cls, intent).create();
                    services.put(component.getClassName(), c);
                }
                c.withIntent(intent).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            any = true;
        }
        for (String name : new ArrayList<String>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name);
                if (inOtherProcess(c.get())) {
                    endProcess(c.get());
                } else {
                    c.destroy();
                }
            }
        }
        return any;
    }

    /** The hosts of the running test: ended by {@link #shutdownAll()}. */
    private static final List<Host> LIVE = new ArrayList<Host>();

    /** The app is closed as the system closes it: every activity and service is destroyed, top first. */
    public static void shutdownAll() {
        for (Host host : LIVE) {
            for (int i = host.stack.size() - 1; i >= 0; i--) {
                try {
                    ActivityController<? extends Activity> c = host.stack.get(i);
                    c.pause().stop().destroy();
                } catch (Throwable t) {
                    // an activity that fails to close does not keep the others open
                }
            }
            host.stack.clear();
            for (ServiceController<? extends Service> c : host.services.values()) {
                try {
                    if (host.inOtherProcess(c.get())) {
                        endProcess(c.get());
                    } else {
                        c.destroy();
                    }
                } catch (Throwable t) {
                    // as above
                }
            }
            host.services.clear();
        }
        LIVE.clear();
    }

    /** A service declared with its own process (android:process), e.g. CrashUploadService in ":remote". */
    private boolean inOtherProcess(Service service) {
        try {
            String process = app.getPackageManager().getServiceInfo(new ComponentName(app, service.getClass()), 0).processName;
            return process != null && !process.equals(app.getApplicationInfo().processName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This JVM is the app's main process, so a service of another process that stopped itself is not
     * destroyed here (CrashUploadService.onDestroy ends its own process with System.exit): its process
     * ends instead, i.e. the IntentService's worker thread stops.
     */
    private static void endProcess(Service service) {
        if (!(service instanceof android.app.IntentService)) {
            return;
        }
        try {
            java.lang.reflect.Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            ((Looper) field.get(service)).quit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what the user does ----

    /** The window the user sees: the last shown dialog if one is showing, else the top activity. */
    public View window() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && onTop(dialogs.get(i))) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    /**
     * Whether the dialog is seen: a dialog of an activity under the top one is covered by it (a system alert is
     * not), and one of a destroyed activity went with its window.
     */
    private boolean onTop(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return false;
        }
        return !(c instanceof Activity) || c == top()
                || dialog.getWindow().getAttributes().type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
    }

    /** A visible view in the front window by id name or by its text. */
    public View find(String idOrText) {
        View v = find(window(), idOrText);
        if (v == null) {
            throw new AssertionError("no view '" + idOrText + "' on\n" + screen());
        }
        return v;
    }

    private View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean has(String idOrText) {
        return find(window(), idOrText) != null;
    }

    public Host tap(String idOrText) {
        View v = find(idOrText);
        View row = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        View clickable = v;
        while (!clickable.hasOnClickListeners() && !(clickable instanceof android.widget.CompoundButton)
                && clickable != row && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (parent instanceof AdapterView && !clickable.hasOnClickListeners() && !(clickable instanceof android.widget.CompoundButton)) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            clickable.performClick();
        }
        settle(0.3);
        return this;
    }

    /** A finger held on the middle of the view, through the front window, past the long-press time. */
    public Host longTap(String idOrText) {
        View v = find(idOrText);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return press(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 1.5);
    }

    /** A finger held at a pixel of the front window (as `shot` saves it) for the given time, the app running meanwhile. */
    public Host press(float x, float y, double seconds) {
        long t = android.os.SystemClock.uptimeMillis();
        window().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(seconds);
        window().dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(0.3);
        return this;
    }

    /** The text a view of the front window shows. */
    public String text(String id) {
        return String.valueOf(((TextView) find(id)).getText());
    }

    public Host type(String id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) {
            throw new AssertionError(id + " is not a text field");
        }
        ((EditText) v).setText(text);
        settle(0.2);
        return this;
    }

    /** Drags a finger across the front window: left, right, up or down. */
    public Host swipe(String direction) {
        float x0 = 0.5f, y0 = 0.5f, x1 = x0, y1 = y0;
        if ("left".equals(direction)) {
            x0 = 0.85f;
            x1 = 0.15f;
        } else if ("right".equals(direction)) {
            x0 = 0.15f;
            x1 = 0.85f;
        } else if ("up".equals(direction)) {
            y0 = 0.75f;
            y1 = 0.25f;
        } else {
            y0 = 0.25f;
            y1 = 0.75f;
        }
        drag(x0, y0, x1, y1);
        settle(1);
        return this;
    }

    /** A finger drags across the front window between these points (fractions of its size), in 110 ms. */
    public Host drag(float x0, float y0, float x1, float y1) {
        View root = window();
        float w = root.getWidth(), h = root.getHeight();
        return stroke(x0 * w, y0 * h, x1 * w, y1 * h, 10, 0);
    }

    /**
     * A finger goes down on the front window at a pixel (as `shot` saves it), moves to another in ten steps of
     * the given milliseconds, rests there for the given time and lifts (a rest of 100 ms or more ends without a fling).
     */
    public Host stroke(float x0, float y0, float x1, float y1, int stepMs, int restMs) {
        View root = window();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        if (restMs > 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * stepMs + restMs, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * stepMs + restMs + 10, MotionEvent.ACTION_UP, x1, y1, 0));
        return this;
    }

    /** Drags a wheel of the front window slowly (no fling) by whole items: up (positive) gives later values. */
    public Host dragWheel(String wheelId, int items) {
        View wheel = find(wheelId);
        int item = wheel.getHeight() / 5;
        long t = android.os.SystemClock.uptimeMillis();
        float y = items > 0 ? wheel.getHeight() - 10 : 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 2 * Math.abs(items); i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 20,
                    y - Math.signum(items) * i * item / 2f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * (2 * Math.abs(items) + 1), MotionEvent.ACTION_UP, 20,
                y - items * item, 0));
        settle(1);
        return this;
    }

    public Host back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && onTop(dialogs.get(i))) {
                dialogs.get(i).onBackPressed();
                settle(0.3);
                return this;
            }
        }
        Activity a = top();
        a.onBackPressed();
        if (a.isFinishing()) {
            // Robolectric's back press finishes without the activity's own finish(); Android calls it
            shadowOf(a).resetIsFinishing();
            a.finish();
        }
        settle(0.3);
        return this;
    }

    /** Waits until the front window shows the id or text, or the time is up. */
    public boolean waitFor(String idOrText, double seconds) {
        settle(0.2);
        return waitUntil(() -> has(idOrText), seconds);
    }

    /** How many times slower than a quiet one a busy machine may be: every wait's time is stretched by it. */
    public static final double SLOW = 4;

    /** Runs the app until the condition holds, or the time (times SLOW) is up; tells whether it held. */
    public boolean waitUntil(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * SLOW * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            settle(0.1);
        }
        return true;
    }

    public String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Shows the camera a QR code with the text: a preview frame of it goes to the open camera's preview callback. */
    public Host qr(String text) throws Exception {
        Camera camera = openCamera(top(), 3);
        if (camera == null) {
            throw new AssertionError("no open camera on " + top());
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 5 / 8;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xff);
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int left = (size.width - side) / 2, topRow = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    nv21[(topRow + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        settle(1);
        return this;
    }

    /** The camera object the screen holds (in one of its fields, or theirs). */
    private static Camera openCamera(Object owner, int depth) throws IllegalAccessException {
        if (owner == null || depth == 0) {
            return null;
        }
        for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("java.") && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(owner);
                if (value instanceof Camera) {
                    return (Camera) value;
                }
                if (value != null && value.getClass().getName().startsWith("com.velritix")) {
                    Camera inner = openCamera(value, depth - 1);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
        }
        return null;
    }

    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void shot(File png) throws Exception {
        Bitmap bitmap = draw(window().getRootView());
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The current screen: activity, visible texts with their view id names, dialogs and new toasts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), sb, "  ");
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && onTop(d)) {
                sb.append("  -- dialog ").append(d.getClass().getSimpleName()).append('\n');
                dump(d.getWindow().getDecorView(), sb, "    ");
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            sb.append("  toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = toasts.size();
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (id != null || text.length() > 0) {
                sb.append(indent).append(id == null ? "-" : id).append(": \"").append(text).append('"');
                if (text.length() == 0 && hint != null) {
                    sb.append(" (hint \"").append(hint).append("\")");
                }
                sb.append(v instanceof EditText ? " [field]" : v.isClickable() ? " [tap]" : "").append('\n');
            }
        } else if (id != null && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            sb.append(indent).append(id).append(" (").append(v.getClass().getSimpleName()).append(')')
                    .append(v.isClickable() ? " [tap]" : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, indent);
            }
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Posts a call to the stand-in server ({"action", "data"}) and returns its answer. */
    public static JsonObject post(String path, String action, JsonObject data) throws java.io.IOException {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.add("data", data);
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("family.server") + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The stand-in robot does by itself what a real robot does (sensor, motion, sos, call, offline, online, reset),
     * through the stand-in server; the phone's player takes the length of the recordings it sends from their frames.
     */
    public Host robot(String mcid, String event) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("mcid", mcid);
        JsonObject answer = post("/robot", event, data);
        if (answer.get("result").getAsInt() != 0) {
            System.out.println("[host] robot " + mcid + " " + event + ": " + answer.get("msg").getAsString());
        } else if (answer.has("data")) {
            for (JsonElement voice : answer.getAsJsonObject("data").getAsJsonArray("voices")) {
                byte[] amr = new URL(voice.getAsString()).openStream().readAllBytes();
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAsString()),
                        new ShadowMediaPlayer.MediaInfo(amrMillis(amr), 0));
            }
        }
        settle(2);
        return this;
    }

    /** The length of an Ogg Vorbis sound: the last page's granule position (samples) at the sample rate of its first header. */
    private static int oggMillis(byte[] ogg) {
        String text = new String(ogg, StandardCharsets.ISO_8859_1);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(ogg).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return (int) (b.getLong(text.lastIndexOf("OggS") + 6) * 1000 / b.getInt(text.indexOf("\u0001vorbis") + 12));
    }

    /** The length of an AMR-NB recording: 20 ms a frame, each frame as long as its header's mode makes it. */
    private static int amrMillis(byte[] amr) {
        int[] size = {13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1};
        int frames = 0;
        for (int i = 6; i < amr.length; i += size[(amr[i] >> 3) & 15]) {
            frames++;
        }
        return frames * 20;
    }

    /** Runs one host command; returns false on quit. */
    public boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        String cmd = words[0];
        String arg = words.length > 1 ? line.trim().substring(cmd.length()).trim() : "";
        if (cmd.isEmpty()) {
            return true;
        } else if ("quit".equals(cmd)) {
            return false;
        } else if ("tap".equals(cmd)) {
            tap(arg);
        } else if ("longtap".equals(cmd)) {
            longTap(arg);
        } else if ("type".equals(cmd)) {
            type(words[1], words.length > 2 ? words[2] : "");
        } else if ("swipe".equals(cmd)) {
            swipe(arg);
        } else if ("touch".equals(cmd)) {
            String[] p = arg.split("\\s+");
            press(Float.parseFloat(p[0]), Float.parseFloat(p[1]), p.length > 2 ? Double.parseDouble(p[2]) : 0.1);
        } else if ("drag".equals(cmd)) {
            String[] p = arg.split("\\s+");
            stroke(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), 50, 150);
            settle(1);
        } else if ("back".equals(cmd)) {
            back();
        } else if ("wait".equals(cmd)) {
            settle(arg.isEmpty() ? 1 : Double.parseDouble(arg));
        } else if ("qr".equals(cmd)) {
            qr(arg);
        } else if ("start".equals(cmd)) {
            tapIcon();
        } else if ("robot".equals(cmd) && words.length > 2) {
            robot(words[1], words[2]);
        } else if ("shot".equals(cmd)) {
            shot(new File(arg));
            System.out.println("[host] saved " + arg);
        } else {
            System.out.println("[host] commands: start, tap <id|text>, longtap <id|text>, type <id> <text>, swipe <left|right|up|down>, touch <x> <y> [s], drag <x1> <y1> <x2> <y2>, back, wait <s>, qr <text>, robot <id> <sensor|motion|sos|call|offline|online|reset>, shot <file.png>, quit");
        }
        return true;
    }

    /** The app's session under Robolectric, driven from standard input. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // the phone keeps the app's data and its storage card between starts (under target/phone)
            File phone = new File("target/phone");
            File[] places = {RuntimeEnvironment.getApplication().getDataDir(), android.os.Environment.getExternalStorageDirectory()};
            for (File place : places) {
                copy(new File(phone, place.getName()), place);
            }
            Host host = Host.launch();
            System.out.println(host.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    if (!host.command(line)) {
                        break;
                    }
                } catch (Throwable t) {
                    System.out.println("[host] " + t);
                }
                System.out.println(host.screen());
            }
            shutdownAll();
            deleteTree(phone);
            for (File place : places) {
                copy(place, new File(phone, place.getName()));
            }
        }

        private static void copy(File from, File to) throws java.io.IOException {
            if (from.isDirectory()) {
                to.mkdirs();
                for (String name : from.list()) {
                    copy(new File(from, name), new File(to, name));
                }
            } else if (from.isFile()) {
                java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }

        private static void deleteTree(File file) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                deleteTree(children[i]);
            }
            file.delete();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("family.server", server.base());
        System.out.println("[host] stand-in server at " + server.base() + " (family.server)");
        for (Failure f : new JUnitCore().run(Session.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(0);
    }
}
