package com.velritix.family.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.velritix.family.AppConfig;
import com.velritix.family.GlobalApplication;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.view.AdnNameLengthFilter;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers shared by screens, services and tasks.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Meta-data of the application that holds the push service's API key.
     */
    private static final String PUSH_API_KEY_META = "api_key";

    /**
     * Name of the process this code runs in, e.g. "com.velritix.family" or
     * "com.velritix.family:remote"; null when it can't be found.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * True while a screen of the app is in the foreground.
     */
    public static boolean isOpen() {
        Context context = GlobalApplication.mApp;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (serviceClass.getName().equals(service.service.getClassName())
                        && context.getPackageName().equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name, or AppConfig.DEFAULT_VERSION_NAME when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return AppConfig.DEFAULT_VERSION_NAME;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts (binds) the push service with the API key from the application meta-data "api_key".
     */
    public static void startPush(Context context) {
        String apiKey = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(PUSH_API_KEY_META) != null) {
                apiKey = String.valueOf(info.metaData.get(PUSH_API_KEY_META));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
    }

    /**
     * Makes masterId the current robot if it is one of the account's robots, and refreshes its
     * details.
     */
    public static void changeCurrMaster(String masterId) {
        if (AccountUtil.containsMaster(masterId)) {
            AccountUtil.setCurrentMasterId(masterId);
            IntentUtil.startNetworkService(GlobalApplication.mApp);
        } else {
            MLog.logd(TAG, "changeCurrMaster: " + masterId + " is not a robot of this account");
        }
    }

    /**
     * The ApiException in t or in its chain of causes, or null.
     */
    public static ApiException getApiException(Throwable t) {
        while (t != null) {
            if (t instanceof ApiException) {
                return (ApiException) t;
            }
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return null;
    }

    /**
     * Extras from a JSON object: strings, numbers and booleans keep their type; an empty or
     * unreadable text gives an empty bundle.
     */
    public static Bundle parseBundle(String params) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(params)) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value != JSONObject.NULL) {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (Exception e) {
            MLog.loge(TAG, "parseBundle: " + params, e);
        }
        return bundle;
    }

    public static boolean isSdCardOk() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Name of a downloaded animation from its path, URL or folder: the last path segment without
     * ".zip", e.g. ".../anim/rd_moren_png.zip" gives "rd_moren_png".
     */
    public static String getDownloadName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String name = path;
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - ".zip".length());
        }
        return name;
    }

    public static void installFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Has the media scanner add a saved picture to the gallery; false when the file is missing.
     */
    public static boolean updateGallery(String filePath, Context context) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void openCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the SMS app for phone with the text of contentRes.
     */
    public static void openSms(String phone, int contentRes, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", activity.getString(contentRes));
        activity.startActivity(intent);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The phone number without the spaces used to show it as "xxx xxxx xxxx".
     */
    public static String getPhone(String phone) {
        if (phone == null) {
            return "";
        }
        return phone.replace(" ", "");
    }

    /**
     * Number of pages of perPage items needed for total items.
     */
    public static int getCeilNum(int total, int perPage) {
        return (total + perPage - 1) / perPage;
    }

    /**
     * Hour as two digits, e.g. 7 gives "07".
     */
    public static String processTimeNumer(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Minute as two digits, e.g. 0 gives "00".
     */
    public static String processMinNumer(int number) {
        return processTimeNumer(number);
    }

    /**
     * Whether the time "HH:mm" lies in the section from start to end ("HH:mm" each, end excluded).
     * A section whose end is not after its start runs over midnight, e.g. 22:00-08:00 holds 23:30
     * and 07:59 but not 08:00.
     */
    public static boolean isCurrentTimeSection(String current, String start, String end) {
        int now = DateUtil.toMinutes(current);
        int from = DateUtil.toMinutes(start);
        int to = DateUtil.toMinutes(end);
        if (now < 0 || from < 0 || to < 0) {
            return false;
        }
        if (from < to) {
            return now >= from && now < to;
        }
        return now >= from || now < to;
    }

    /**
     * One entry per network name (the strongest), strongest first; hidden networks (empty name)
     * are kept once.
     */
    public static List<ScanResult> removeDuplicate(List<ScanResult> results) {
        if (results == null) {
            return null;
        }
        Map<String, ScanResult> bySsid = new LinkedHashMap<String, ScanResult>();
        for (ScanResult result : results) {
            if (result == null) {
                continue;
            }
            String ssid = result.SSID == null ? "" : result.SSID;
            ScanResult known = bySsid.get(ssid);
            if (known == null || result.level > known.level) {
                bySsid.put(ssid, result);
            }
        }
        List<ScanResult> list = new ArrayList<ScanResult>(bySsid.values());
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        return list;
    }

    public static int dip2pxInt(float dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Height the view wants when left unconstrained (usable before it is laid out).
     */
    public static int getViewHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * The child's rectangle in the coordinates of parent.
     */
    public static Rect getLocationInView(View parent, View child) {
        int[] parentLocation = new int[2];
        int[] childLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        child.getLocationOnScreen(childLocation);
        int left = childLocation[0] - parentLocation[0];
        int top = childLocation[1] - parentLocation[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }

    /**
     * Whether a raw (screen) point falls on the view.
     */
    public static boolean isInChangeImageZone(View view, int rawX, int rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    public static void textUnderLine(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * Caps the input length, CJK characters counting two (see AdnNameLengthFilter).
     */
    public static void setInputFilters(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new AdnNameLengthFilter(maxLength)});
    }

    public static void toggleInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInputMethod(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stores the soft keyboard's height (AccountUtil) the first time it is seen above
     * AppConfig.KEYBOARD_DEFAULT_MIN_HEIGHT on this window.
     */
    public static void checkKeyboardHeight(final View rootView, Context context) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = rootView.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > AppConfig.KEYBOARD_DEFAULT_MIN_HEIGHT) {
                    AccountUtil.setKeyboardHeight(keyboardHeight);
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * A blurred snapshot of the view, or null before it has a size.
     */
    public static Bitmap getBlurBitmap(View view, Context context) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));
        Bitmap blurred = BitmapUtil.blurBitmap(snapshot, context);
        if (blurred != snapshot) {
            snapshot.recycle();
        }
        return blurred;
    }
}
