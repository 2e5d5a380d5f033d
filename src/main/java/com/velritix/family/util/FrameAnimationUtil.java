package com.velritix.family.util;

import android.text.TextUtils;

import com.velritix.family.Base;
import com.velritix.family.GlobalApplication;
import com.velritix.family.model.ConfigAnim;
import com.velritix.family.model.Folder;
import com.velritix.family.model.FrameAnimation;
import com.velritix.family.model.FrameTime;
import com.velritix.family.view.FrameImageView;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Frames of the home robot's animations, by key ("normal_repeat", "slide_up", "skill_time", ...).
 *
 * The downloaded configuration Base.ANIM_CACHE_DIR/config.json comes first:
 * {"anims":[{"key":"normal_repeat","times":[{"start":"HH:mm","end":"HH:mm",
 * "folders":[{"folder":"rd_moren_png","md5":"..."}]}]}]}. Of an animation's times the first whose
 * section holds the time of day is played (a time without start and end always applies), its
 * folders one after another; each folder is a directory of frames under Base.ANIM_CACHE_DIR
 * (unzipped downloads, or the built-in ones SplashActivity copies there).
 * Keys the configuration lacks, or whose folders are not there yet, play the built-in frames:
 * the copies SplashActivity makes, or the assets while a copy is not complete.
 */
public class FrameAnimationUtil {

    private static final String TAG = "FrameAnimationUtil";

    /**
     * Loading progress (0-100) of animation files being copied or unpacked.
     */
    public interface OnLoadingListener {
        void onLoadingChanged(int progress);
    }

    /**
     * Built-in animations (asset folders); a key with several folders plays one of them at random.
     */
    private static final Map<String, String[]> LOCAL_ANIMS = new HashMap<String, String[]>();

    static {
        LOCAL_ANIMS.put("normal_repeat", new String[]{"rd_moren_png"});
        LOCAL_ANIMS.put("normal_once", new String[]{"rd_sayhello_png", "rd_budaoweng_png", "rd_taikong_png"});
        LOCAL_ANIMS.put("slide_up", new String[]{"hudong_shanghua_png"});
        LOCAL_ANIMS.put("slide_down", new String[]{"hudong_xiahua_png"});
        LOCAL_ANIMS.put("slide_right", new String[]{"hudong_shunzhuan_png"});
        LOCAL_ANIMS.put("slide_mult_right", new String[]{"hudong_shunzhuan02_png"});
        LOCAL_ANIMS.put("slide_left", new String[]{"hudong_nizhuan_png"});
        LOCAL_ANIMS.put("slide_mult_left", new String[]{"hudong_nizhuan02_png"});
        LOCAL_ANIMS.put("touch_head", new String[]{"hudong_tougai_png"});
        LOCAL_ANIMS.put("touch_right_hand", new String[]{"hudong_yougai_png"});
        LOCAL_ANIMS.put("touch_left_hand", new String[]{"hudong_zuogai_png"});
        LOCAL_ANIMS.put("click", new String[]{"hudong_dianlian_01_png", "hudong_dianlian_02_png",
                "hudong_dianlian_03_png", "hudong_dianlian_04_png"});
        LOCAL_ANIMS.put("motion_sensor_alarm", new String[]{"rd_chuanganqi_png"});
        LOCAL_ANIMS.put("motion_detection_alarm", new String[]{"rd_jkdfdt_png"});
    }

    private static FrameAnimationUtil instance;

    private final Random random = new Random();
    private final String configPath = Base.ANIM_CACHE_DIR + File.separator + "config.json";
    private volatile List<FrameAnimation> configAnims;

    private FrameImageView.OnExceptionListener exceptionListener;
    private boolean useLoc;
    private String folder;

    private FrameAnimationUtil() {
        configAnims = readFrameConfig();
    }

    public static FrameAnimationUtil getInstace() {
        return getInstace(false);
    }

    /**
     * With reload the configuration is read again (after a new one was downloaded), also for those
     * that hold the instance.
     */
    public static synchronized FrameAnimationUtil getInstace(boolean reload) {
        if (instance == null) {
            instance = new FrameAnimationUtil();
        } else if (reload) {
            instance.configAnims = instance.readFrameConfig();
        }
        return instance;
    }

    public void setOnExceptionListener(FrameImageView.OnExceptionListener listener) {
        exceptionListener = listener;
    }

    public void unRegistExceptionListener() {
        exceptionListener = null;
    }

    /**
     * The downloaded configuration's animations, or null without a readable one.
     */
    public List<FrameAnimation> readFrameConfig() {
        String text = readConfigText();
        if (text == null) {
            return null;
        }
        ConfigAnim config = JsonUtil.getObject(text, ConfigAnim.class);
        return config == null ? null : config.getAnims();
    }

    /**
     * Frames of the animation key in playing order, or null when there are none; isUseLoc() then
     * tells whether they are asset paths (built-in) or files, and getFolder() names a configured
     * folder that still has to be downloaded.
     */
    public synchronized List<String> getFrameByKey(String key) {
        folder = null;
        try {
            List<String> frames = getConfiguredFrames(key);
            if (frames != null && !frames.isEmpty()) {
                useLoc = false;
                return frames;
            }
            frames = getLocalFrames(key);
            if (frames != null && !frames.isEmpty()) {
                return frames;
            }
        } catch (Exception e) {
            MLog.loge(TAG, "getFrameByKey " + key, e);
            FrameImageView.OnExceptionListener listener = exceptionListener;
            if (listener != null) {
                listener.haveException();
            }
        }
        return null;
    }

    /**
     * True when the last frames are asset paths of the built-in animations, false when they are
     * absolute file paths under Base.ANIM_CACHE_DIR.
     */
    public boolean isUseLoc() {
        return useLoc;
    }

    /**
     * The configured folder the last getFrameByKey found missing (to be downloaded), or null.
     */
    public String getFolder() {
        return folder;
    }

    private List<String> getConfiguredFrames(String key) throws Exception {
        List<FrameAnimation> anims = configAnims;
        if (anims == null) {
            return null;
        }
        for (FrameAnimation anim : anims) {
            if (anim == null || !key.equals(anim.getKey())) {
                continue;
            }
            FrameTime time = pickTime(anim.getTimes());
            if (time == null || time.getFolders() == null) {
                return null;
            }
            List<String> frames = new ArrayList<String>();
            for (Folder item : time.getFolders()) {
                String name = item == null ? null : item.getFolder();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                List<String> folderFrames = listFrames(new File(Base.ANIM_CACHE_DIR, name));
                if (folderFrames.isEmpty()) {
                    folder = name;
                    return null;
                }
                frames.addAll(folderFrames);
            }
            return frames;
        }
        return null;
    }

    private FrameTime pickTime(List<FrameTime> times) {
        if (times == null) {
            return null;
        }
        String now = DateUtil.getCurrentTime();
        for (FrameTime time : times) {
            if (time == null) {
                continue;
            }
            if (TextUtils.isEmpty(time.getStart()) && TextUtils.isEmpty(time.getEnd())) {
                return time;
            }
            if (Util.isCurrentTimeSection(now, time.getStart(), time.getEnd())) {
                return time;
            }
        }
        return null;
    }

    private List<String> getLocalFrames(String key) throws IOException {
        String[] folders = LOCAL_ANIMS.get(key);
        if (folders == null) {
            return null;
        }
        String assetFolder = folders[random.nextInt(folders.length)];
        // SplashActivity copies the built-in folders into Base.ANIM_CACHE_DIR; until a copy is
        // complete its frames are read from the assets
        String copy = CheckAnimCpAndDlUtil.getTargetDir(assetFolder);
        if (!CheckAnimCpAndDlUtil.checkIsNeedCope(GlobalApplication.mApp, assetFolder, copy)) {
            useLoc = false;
            return listFrames(new File(copy));
        }
        useLoc = true;
        String[] names = GlobalApplication.mApp.getAssets().list(assetFolder);
        List<String> frames = new ArrayList<String>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (isFrame(name)) {
                    frames.add(assetFolder + "/" + name);
                }
            }
        }
        return frames;
    }

    private static List<String> listFrames(File dir) {
        List<String> frames = new ArrayList<String>();
        String[] names = dir.isDirectory() ? dir.list() : null;
        if (names != null) {
            for (String name : names) {
                if (isFrame(name)) {
                    frames.add(new File(dir, name).getAbsolutePath());
                }
            }
            Collections.sort(frames);
        }
        return frames;
    }

    private static boolean isFrame(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".webp");
    }

    private String readConfigText() {
        File file = new File(configPath);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            MLog.loge(TAG, "can't read " + configPath, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
