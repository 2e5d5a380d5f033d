/*
 * Runs the home screen: an animated character drawn frame by frame inside frameLayout reacts to
 * swipes and taps, a title bar shows the current master and its state, and buttons open other
 * screens. Nearly all UI work goes through messageHandler. Timers, background threads, broadcasts
 * and frame-stop callbacks post integer codes, and the handler maps each code to a play or UI
 * method on the main thread. The idle loop runs 100 → 14 (playNormalRepeat, which arms an 8500 ms
 * timer) → 15 (a one-shot animation) → 100 again. When a key has no frames, downloadAnim queues
 * that folder in animDirs and fetches one zip at a time. The lifecycle methods pair up: onResume
 * registers the receiver and restarts the loop, onPause cancels timers, onStop unregisters, and
 * onDestroy releases the frame view.
 */
package com.velritix.family.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.dialog.RecordeVoiceDialog;
import com.velritix.family.model.ResetWifiMacReq;
import com.velritix.family.model.data.LoginData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.service.CheckUpdateService;
import com.velritix.family.service.UnzipFileService;
import com.velritix.family.service.UpdateAnimService;
import com.velritix.family.task.ResetWifiMacTask;
import com.velritix.family.task.UnZipFileTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.BeepUtil;
import com.velritix.family.util.BitmapUtil;
import com.velritix.family.util.CheckAnimCpAndDlUtil;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.DateUtil;
import com.velritix.family.util.DialogUtil;
import com.velritix.family.util.DownloadUtil;
import com.velritix.family.util.FrameAnimationUtil;
import com.velritix.family.util.GuideUtil;
import com.velritix.family.util.InitDataUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.MasterFeatureListUtil;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.util.StringUtils;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.velritix.family.view.CustomGalleryViewBase;
import com.velritix.family.view.FrameImageView;
import com.velritix.family.view.HomeView;
import com.velritix.family.view.MenuView;
import com.velritix.family.view.SelectMasterView;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
public class HomeActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Request code passed to showSkillActivity4Result and matched in onActivityResult to tell the
     * skill screen's result apart from others.
     */
    public static final int REQUEST_CODE_SKILL_ACTIVITY = 1;
    /**
     * Side of the square touch area centred on the window, 160dp converted to pixels;
     * hitTestTouchZone and isInsideMoveArea both derive their rectangles from it.
     */
    private static final int HOME_AREA_HEIGHT = Util.dip2pxInt(160.0F);
    private static final int HOME_AREA_WIDTH = Util.dip2pxInt(160.0F);
    /**
     * Armed by the first back press and cleared by a runnable 1500 ms later; a second press inside
     * that window finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Reset to true on every ACTION_DOWN and cleared by any ACTION_MOVE outside the cross-shaped
     * area; ACTION_UP only classifies the gesture while it is still true.
     */
    private boolean slideAllowed = true;// If true, then a slide will be released.
    /**
     * Checked in onPause: when true, pausing posts message 17 to capture and blur the screen. It
     * is reset on each resume and before every navigation started from a click.
     */
    private boolean blurPending = false;
    /**
     * True between onResume and onPause; it gates the idle timer and the alarm animations
     * triggered by broadcasts, so neither runs while the screen is hidden.
     */
    private boolean resumed = false;
    /**
     * Blocks a second launch of the skill or settings screen from repeated taps until the next
     * onResume resets it.
     */
    private boolean skillRequesting;


    /**
     * Non-null only while the master-state dialog is showing; the dismiss listener clears it, so
     * showMasterStateDialog never stacks two dialogs.
     */
    private CustomDialog customDialog;
    private TextView homeTip;
    private View homeLayoutTip;
    private ImageView blurImage;
    private View mainLayout;

    /**
     * Holds at most one FrameImageView; releaseFrameView empties it with removeAllViews before
     * createFrameView adds a new one.
     */
    private ViewGroup frameLayout;
    private View remoteView;
    /**
     * Null between releaseFrameView and the next createFrameView; every play method returns early
     * in that window.
     */
    private FrameImageView frameImageView;

    /**
     * Multi-swipe window: each horizontal swipe schedules a 500 ms task that checks and zeroes the
     * swipe count.
     */
    private Timer slideTimer;
    /**
     * Idle timer: 8500 ms after the looping animation starts, it posts 15 to play the one-shot
     * idle animation.
     */
    private Timer noHandleTimer;
    /**
     * Hides the tip bar by posting 18 8500 ms after handleNetworkState shows it.
     */
    private Timer tipTimer;
    /**
     * Posts 103 3000 ms after the guide overlay reports no interaction, which dismisses the
     * overlay.
     */
    private Timer otherAnimTimer;
    /**
     * Raw screen coordinates of ACTION_DOWN, plus the absolute travel summed on ACTION_UP; all
     * four are reset on every down.
     */
    private float downX, downY, totalDeltaX, totalDeltaY;
    /**
     * Maps a skill id to a circular queue of string resource ids; cycleSkillTip shows the head and
     * rotates it to the tail. It is cleared and dropped in onDestroy.
     */
    private Map<Integer, LinkedList<Integer>> skillTips;
    /**
     * Taken from EXTRA_MOTION_ALARM; 1 and 9 each schedule a different alarm animation, and 0
     * (missing extra) does nothing.
     */
    private int alarmType;
    /**
     * Set by onActivityResult, which runs before the following onResume. That resume then skips
     * its message 100, so the skill animation already posted is not replaced by the idle loop; the
     * flag is reset right after.
     */
    private boolean resultReturned = false;

    private ImageView stateFlag;
    /**
     * Stays 0 until refreshMaster sees a master; showMasterStateDialog chooses its dialog from
     * this value.
     */
    private int masterState; // 1: offline; 2: defence on ;3: defence off
    private TextView titleText;

    private MenuView menuView;

    /**
     * FIFO of animation folder names waiting for download; index 0 is the folder in flight or next
     * in line. Created lazily by addAnimDir.
     */
    private List<String> animDirs;
    /**
     * True from the start of a zip request until its failure or unzip callback; while set,
     * downloadAnim only queues.
     */
    private boolean downloadingAnim;

    /**
     * Current master cached by refreshMaster(null). Broadcasts change its flags in place, persist
     * it through AccountUtil.setMasterDetail and redisplay it.
     */
    private MasterDetail masterDetail;

    /**
     * Last skill id returned by the skill screen; 0 means none, and cycleSkillTip does nothing for
     * it.
     */
    private int skillId;

    /**
     * Registered in onResume and unregistered in onStop; null whenever it is not registered.
     */
    private HomeActivity.ActionReceiver actionReceiver;

    private SelectMasterView masterSelectView;

    private View newMsgTip;
    /**
     * Assigned on a background thread in createFrameView; until then every play method returns
     * early.
     */
    private FrameAnimationUtil frameAnimationUtil;
    /**
     * Overlay guide anchored on the main layout; null when it is not on screen or has been
     * dismissed.
     */
    private HomeView homeView;
    /**
     * True while the guide overlay is up; it stops startNoHandleTimer from arming the idle timer.
     */
    private boolean otherAnimPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try, so a failing step is reported to analytics and later
        // steps are skipped instead of crashing the activity.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_home);

            ViewUtil.initSize();

            sendBroadcast(new Intent("com.velritix.action.showHome"));

            // start services
            IntentUtil.startNetworkService(getApplicationContext(), 1020, false);
            resetWifiMac();
            initViews();
            initTitleBar();
            // Built before handleIntent and before any activity result can arrive, so
            // cycleSkillTip always has the map to read.
            skillTips = InitDataUtil.initHomeSkillTips();
            startAnimUpdateIfOnline();
            // Alarm extras that arrive with the launch intent get the same handling as later
            // intents through onNewIntent.
            handleIntent(getIntent());
            IntentUtil.startNetworkService(getApplicationContext());
            // Builds the frame view last so the views it uses are already found; it also starts
            // the background load that posts 100.
            createFrameView();
            // Until the home guide is recorded, message 101 captures the screen 500 ms later and
            // shows the remote guide. Otherwise, on the new-year date check, the other-animation
            // guide appears once, until its DB flag is saved.
            if (!DBUtil.isHomeGuide()) {
                messageHandler.sendEmptyMessage(101);
            } else {
                // show new year's anim guide
                if (DateUtil.isNewYear() && !DBUtil.isHomeOtherAnim()) {
                    showOtherAnimGuide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Starts UpdateAnimService only when NetworkUtil reports state 1; while that service runs,
     * downloadAnim drops its own requests.
     */
    private void startAnimUpdateIfOnline() {
        // check anim...
        if (1 == NetworkUtil.getNetworkState(getApplicationContext())) {
            IntentUtil.startUpdateAnimService(getApplicationContext());
        }
    }

    /**
     * Requires setContentView first; it caches views, wires the master selector to messageHandler
     * and routes clicks to onClick.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        frameLayout = (ViewGroup) findViewById(R.id.layout_frame);
        remoteView = findViewById(R.id.remote_view);
        homeTip = (TextView) findViewById(R.id.home_tip);
        homeLayoutTip = findViewById(R.id.home_layout_tip);
        blurImage = (ImageView) findViewById(R.id.blur);
        stateFlag = (ImageView) findViewById(R.id.state_flag);
        menuView = (MenuView) findViewById(R.id.menu_view);
        findViewById(R.id.skill).setOnClickListener(this);
        findViewById(R.id.near_tts).setOnClickListener(this);
        masterSelectView = (SelectMasterView) findViewById(R.id.select_master_view);
        masterSelectView.setSmallIcon(true);
        masterSelectView.setShowOffline(true);
        masterSelectView.setHandler(messageHandler);
        // Picking a master stores its id as current, reloads the title and state from AccountUtil
        // (the null argument forces the reload) and fetches that master's feature list.
        masterSelectView.setOnItemClickLis(new CustomGalleryViewBase.OnItemClickLis() {

            @Override
            public void onItemClick(View view, Object data) {
                selectMaster(view, (MasterDetail) data);
            }

            public void selectMaster(View view, MasterDetail detail) {
                if (null != detail) {
                    MLog.logd("HomeActivity", "setCurrentMasterId:" + detail.getId());
                    AccountUtil.setCurrentMasterId(detail.getId());
                    refreshMaster(null);
                    MasterFeatureListUtil.getMasterFeatureList(HomeActivity.this, detail.getId());
                }
            }
        });
        // On dismissal with a selection, the current master is switched the same way, but the
        // network service is restarted instead of the feature list being fetched.
        masterSelectView.setOndismiss(new CustomGalleryViewBase.OnDismissListener() {

            @Override
            public void onDismiss(MasterDetail data) {
                if (null != data) {
                    MLog.logd("HomeActivity", "setCurrentMasterId:" + data.getId());
                    AccountUtil.setCurrentMasterId(data.getId());
                    IntentUtil.startNetworkService(HomeActivity.this.getApplicationContext());
                    refreshMaster(null);
                }
            }
        });

        // bind event listener
        remoteView.setOnClickListener(this);
        homeLayoutTip.setOnClickListener(this);

        // menu view
        bindMenuItems();

    }

    /**
     * The two menu images share this activity's onClick, which tells them apart by view id.
     */
    private void bindMenuItems() {

        ImageView item_first = menuView.getItemFrist();
        ImageView item_second = menuView.getItemSecond();

        item_first.setOnClickListener(this);
        item_second.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Order matters: the no-master exit happens before the receiver is registered, and the
        // idle loop is kicked before the master and the selector are refreshed.
        super.onResume();
        resumed = true;

        // The update check service is started on every resume, not just at creation.
        startService(new Intent(this, CheckUpdateService.class));

        try {
            skillRequesting = false;
            // With no masters there is nothing to show, so the QR guide opens and this screen
            // finishes. Returning here leaves actionReceiver null, so the unregister in onStop
            // does nothing.
            if (AccountUtil.getMasterCount() == 0) {
                IntentUtil.startGuideScanQrInfoActivity(this, 3);
                this.finish();
                return;
            }

            registerActionReceiver();
            blurPending = false;
            // Restarts the idle loop 100 ms later unless onActivityResult has just posted a skill
            // animation.
            if (!resultReturned && null != messageHandler) {
                messageHandler.sendEmptyMessage(100);
            }
            resultReturned = false;
            // Removes any blurred snapshot left from onPause or the guide before the live
            // animation shows again.
            hideBlur();

            refreshMaster(null);

            // The badge follows the stored count for the current master. A master missing from the
            // map unboxes null and throws, and the inner catch leaves the badge unchanged.
            Map<String, Integer> msgCount = AccountUtil.getMsgCountMap();
            String masterId = AccountUtil.getCurrentMasterId();
            if (msgCount != null) {
                try {
                    if (!TextUtils.isEmpty(masterId)) {
                        if (msgCount.get(masterId) > 0) {
                            setNewMsgTipVisible(true);
                        } else {
                            setNewMsgTipVisible(false);
                        }
                    }
                } catch (Exception e) {
                }
            }

            LoginData loginData = AccountUtil.getLoginData();
            if (null != loginData) {
                List<MasterDetail> masterList = loginData.getMasters();
                // An empty master list in the login data signals other screens to close home, then
                // sends the user to the QR guide.
                if (null != masterList && !masterList.isEmpty()) {
                    masterSelectView.build(masterList);
                } else {
                    IntentUtil.sendReceiverFinishHome();
                    IntentUtil.startGuideScanQrInfoActivity(this, 3);
                    finish();
                    return;
                }
            }

            // Resumes the guide overlay's own animation, which onPause stopped; it does nothing
            // when there is no overlay.
            startHomeAnim();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Also clears the bitmap so the snapshot is no longer held by the ImageView.
     */
    private void hideBlur() {
        if (null != blurImage) {
            blurImage.setVisibility(View.GONE);
            blurImage.setImageBitmap(null);
        }
    }

    /**
     * A null argument reloads the current master from AccountUtil and caches it in masterDetail; a
     * non-null detail is displayed without replacing the cache. Online with defence gives state 2
     * and the on icon, online without gives 3, and offline gives 1.
     */
    private void refreshMaster(MasterDetail detail) {
        try {
            if (null == detail) {
                detail = AccountUtil.getCurrentMaster();
                masterDetail = detail;
            }

            if (null == detail) {
                titleText.setText(R.string.title_no_master);
                stateFlag.setVisibility(View.GONE);
            } else {
                // An empty master name falls back to the default name string.
                titleText.setText(TextUtils.isEmpty(detail.getName()) ? getString(R.string.master_default_name) : detail
                        .getName());
                MLog.logd("HomeActivity", "master online state:" + detail.isOnline());
                if (detail.isOnline()) {
                    if (detail.isDefense()) {
                        stateFlag.setImageResource(R.drawable.icon_bufang);
                        masterState = 2;
                    } else {
                        stateFlag.setImageResource(R.drawable.icon_chefang);
                        masterState = 3;
                    }
                } else {
                    masterState = 1; // offline state
                    stateFlag.setImageResource(R.drawable.icon_offline);
                }
                // The state icon becomes clickable only once a master exists; onClick then opens
                // showMasterStateDialog.
                stateFlag.setOnClickListener(this);
                stateFlag.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Example: EXTRA_MOTION_ALARM=1 with EXTRA_MASTER_ID set switches the current master, then
     * plays the motion sensor alarm 2000 ms later; 9 plays the detection alarm instead. The master
     * switch needs both extras.
     */
    private void handleIntent(Intent intent) {

        try {
            alarmType = intent.getIntExtra("EXTRA_MOTION_ALARM", 0);

            String masterId = intent.getStringExtra("EXTRA_MASTER_ID");

            if (!TextUtils.isEmpty(masterId) && alarmType != 0) {
                Util.changeCurrMaster(masterId);
            }

            if (1 == alarmType) {
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playMotionSensorAlarm();
                    }
                }, 2000L);
            } else if (9 == alarmType) {
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playMotionDetectionAlarm();
                    }
                }, 2000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        stopHomeAnim();
        try {
            // When set, message 17 snapshots and blurs the screen; captureBlurBackground then
            // releases the frame view.
            if (blurPending) {
                messageHandler.sendEmptyMessage(17);
            }

            // Drops a queued looping-animation restart that would otherwise run after the pause.
            messageHandler.removeMessages(14);
            cancelAllTimers();

            if (null != frameImageView) {
                frameImageView.stopHole();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterActionReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs it, the main thread
     * for an activity, so timer tasks and worker threads post codes here to touch views. Codes
     * 10–13 are the swipe animations, 14 and 15 the idle loop, 16 a frame error, 17 blur capture,
     * 18 hide tips, 19–24, 26 and 27 the skills, 25 the next tip, 99 and 100 delayed loop
     * restarts, 101 the guide, 102 a bitmap to show and 103 guide dismissal.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A failing case is reported and swallowed, so one bad message does not stop later
            // ones from being handled.
            try {
                switch (msg.what) {
                    case 10:
                        playSlideLeft();
                        break;

                    case 11:
                        playSlideMultLeft();
                        break;

                    case 12:
                        playSlideRight();
                        break;

                    case 13:
                        playSlideMultRight();
                        break;

                    case 14:
                        playNormalRepeat();
                        break;

                    case 15:
                        hideTips();
                        playNormalOnce();
                        break;

                    case 16:
                        // A frame error from the view or the animation util shows the exception
                        // tip and rebuilds the view from scratch.
                        handleNetworkState(R.string.home_tip_have_exception);
                        createFrameView();
                        break;

                    case 17:
                        captureBlurBackground(true);
                        break;

                    case 18:
                        hideTips();
                        break;

                    case 19:
                        playSkillAir();
                        break;
                    case 20:
                        playSkillWeather();
                        break;
                    case 21:
                        playSkillChat();
                        break;
                    case 22:
                        playSkillConstellation();
                        break;
                    case 23:
                        playSkillFM();
                        break;
                    case 24:
                        playSkillAlarm();
                        break;

                    case 25:
                        cycleSkillTip();
                        break;

                    case 26:
                        playSkillSos();
                        break;
                    case 27:
                        playSkillTime();
                        break;

                    // Sent when a skill animation ends: 100 ms later it restarts the loop and
                    // shows the next tip for the chosen skill.
                    case 99:
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                HomeActivity.this.messageHandler.sendEmptyMessage(14);
                                HomeActivity.this.messageHandler.sendEmptyMessage(25);
                            }
                        }, 100);
                        break;

                    // The 100 ms delay lets the stopped animation finish before playNormalRepeat
                    // replaces its frames.
                    case 100:
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                HomeActivity.this.messageHandler.sendEmptyMessage(14);
                            }
                        }, 100);

                        break;

                    // First-run guide: it stops the view's hole effect, shows an unblurred
                    // snapshot (forceUpdate false) and then the remote guide. The guide's
                    // completion rebuilds the frame view that the capture released.
                    case 101:
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (null != frameImageView) {
                                    frameImageView.stopHole();
                                }
                                captureBlurBackground(false);
                                showRemoteGuide();
                            }
                        }, 500);
                        break;

                    // msg.obj must hold a Bitmap; it can come from the capture on this thread or
                    // from the blur worker thread.
                    case 102:
                        try {
                            Bitmap img = (Bitmap) msg.obj;
                            blurImage.setVisibility(View.VISIBLE);
                            blurImage.setImageBitmap(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Posted by otherAnimTimer 3000 ms after the guide overlay reported no
                    // interaction.
                    case 103:
                        dismissOtherAnimGuide();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }

    };

    // Captures the main layout (with the current frame) and shows it as the background image
    private void captureBlurBackground(boolean forceUpdate) {
        try {
            mainLayout.setDrawingCacheEnabled(true);

            // Copies the drawing cache, because disabling the cache on the next line frees the
            // bitmap it returned.
            final Bitmap src = Bitmap.createBitmap(mainLayout.getDrawingCache());

            mainLayout.setDrawingCacheEnabled(false);

            // The current frame must be read before the finally block destroys frameImageView.
            Bitmap logo = frameImageView.getOneBitmap();
            Bitmap source = null;

            Message msg = messageHandler.obtainMessage();
            msg.what = 102;
            if (null != logo) {
                source = BitmapUtil.drawBitmapForBitmap(src, logo);
                msg.obj = source;
            } else {
                msg.obj = src;
            }
            // The unblurred path posts at once; only the forced path spends time blurring.
            if (!forceUpdate) {
                messageHandler.sendMessage(msg);
            }

            if (forceUpdate) {
                final Bitmap sourceBitmap = source;
                // Blurring runs off the main thread; the result returns as 102. When no frame was
                // overlaid, the raw snapshot is blurred instead.
                Thread blurThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        Bitmap blurBitmap = null;
                        if (sourceBitmap != null) {
                            blurBitmap = BitmapUtil.blurBitmap(sourceBitmap, getApplicationContext());
                        } else {
                            blurBitmap = BitmapUtil.blurBitmap(src, getApplicationContext());
                        }

                        Message blurMessage = messageHandler.obtainMessage();
                        blurMessage.what = 102;
                        blurMessage.obj = blurBitmap;
                        messageHandler.sendMessage(blurMessage);
                    }
                };
                blurThread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        } finally {
            cancelAllTimers();
            releaseFrameView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            MobclickAgent.onKillProcess(getApplicationContext());

            releaseFrameView();
            cancelAllTimers();

            if (null != skillTips) {
                skillTips.clear();
                skillTips = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Unregisters the listener from the shared FrameAnimationUtil before destroying the view, so
     * later errors do not post 16. It also nulls frameImageView, which turns every play method
     * into a no-op, and removes all children.
     */
    private void releaseFrameView() {
        try {
            stopBeep();
            if (null != frameImageView) {
                if (null != frameAnimationUtil) {
                    frameAnimationUtil.unRegistExceptionListener();
                }

                // frame animation release
                frameImageView.destroy();
                frameImageView = null;
            }

            // Runs even when there was no frame view, so frameLayout is always empty afterwards.
            frameLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Keeps a single frame view by releasing any existing one first. The view's error listener
     * posts 16, which loops back here to rebuild it.
     */
    private void createFrameView() {
        try {
            if (null != frameImageView) {
                releaseFrameView();
            }
            frameImageView = new FrameImageView(this);
            frameImageView.setOnExceptionListener(new FrameImageView.OnExceptionListener() {

                @Override
                public void haveException() {
                    messageHandler.sendEmptyMessage(16);
                }
            });

            frameLayout.addView(frameImageView);

            // Obtaining the animation util happens on a worker thread; once it is assigned,
            // message 100 starts the idle loop on the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        frameAnimationUtil = FrameAnimationUtil.getInstace();
                        frameAnimationUtil.setOnExceptionListener(new FrameImageView.OnExceptionListener() {

                            @Override
                            public void haveException() {
                                messageHandler.sendEmptyMessage(16);
                            }
                        });
                        messageHandler.sendEmptyMessage(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Shows the given string in the tip bar and restarts an 8500 ms hide timer. Example: a tip
     * shown at t=0 and another at t=5000 stays up until t=13500, because the first timer is
     * cancelled.
     */
    private void handleNetworkState(int stateTip) {
        try {

            homeTip.setVisibility(View.VISIBLE);
            homeLayoutTip.setVisibility(View.VISIBLE);
            homeTip.setText(stateTip);
            cancelTipTimer();

            tipTimer = new Timer("mTipTimer");

            tipTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(18);
                }
            }, 8500);

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    /**
     * Only this method sets looping playback and installs touchListener, so gestures start working
     * once the loop plays and the listener stays on the view for later animations. Missing frames
     * queue the current folder for download.
     */
    private void playNormalRepeat() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("normal_repeat");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            // Every play method calls stop before setResourceFile, so a new frame list never
            // replaces one that is still playing.
            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setEnabled(true);
            frameImageView.setOneShot(false);

            // Setting a click listener makes the view clickable. Because onTouch returns false,
            // the view's own handling then consumes ACTION_DOWN, and the later MOVE and UP events
            // keep reaching touchListener.
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnTouchListener(touchListener);
            startNoHandleTimer();
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Arms the idle timer only while resumed and with no guide overlay; a restart cancels the
     * pending task, so the 8500 ms count begins again.
     */
    private void startNoHandleTimer() {
        if (resumed && !otherAnimPending) {
            cancelNoHandleTimer();
            noHandleTimer = new Timer("mNoHandleTimer");

            noHandleTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(15);
                }
            }, 8500);
        }
    }

    /**
     * One-shot idle animation posted by the idle timer. Its stop listener stops the view, removes
     * itself and posts 100, which returns to the looping animation.
     */
    private void playNormalOnce() {

        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("normal_once");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Pattern shared by the gesture methods: hide tips, play the key once with a beep, then on the
     * last frame stop, detach the listener and post 100 to resume the loop. Missing frames fall
     * through to downloadAnim.
     */
    private void playSlideUp() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }

        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_up");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            // The beep starts before the frames load, so the sound and the animation start
            // together.
            playBeep(R.raw.flip);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Played directly from ACTION_UP when vertical travel wins and goes downward by more than 200
     * px; it uses the flip beep like slide up.
     */
    private void playSlideDown() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_down");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.flip);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Reached through message 12 after a single right swipe; it uses the rotate beep.
     */
    private void playSlideRight() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_right");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.rotate);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Reached through message 13 when the multi-swipe timer counts three or more right swipes; it
     * uses the rotate_up beep.
     */
    private void playSlideMultRight() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_mult_right");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.rotate_up);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Reached through message 10 after a single left swipe; it uses the rotate beep like the right
     * swipe.
     */
    private void playSlideLeft() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_left");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.rotate);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Reached through message 11 when three or more left swipes are counted; it uses the rotate_up
     * beep.
     */
    private void playSlideMultLeft() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("slide_mult_left");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.rotate_up);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Tap in the head zone (hitTestTouchZone returns 2); it uses the head beep.
     */
    private void playTouchHead() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("touch_head");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.head);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Tap in the right-arm zone (zone 3); it uses the arms beep shared with the left arm.
     */
    private void playTouchRightHand() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("touch_right_hand");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.arms);
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Tap in the left-arm zone (zone 1); it uses the arms beep.
     */
    private void playTouchLeftHand() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        hideTips();
        frameImageView.setOneShot(true);

        List<String> frameFiles = frameAnimationUtil.getFrameByKey("touch_left_hand");

        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.arms);

            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnClickListener(emptyClickListener);
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Tap anywhere else in the central square (zone 4). Unlike the other gestures, it leaves tips
     * visible and keeps the existing click listener.
     */
    private void playClick() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("click");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            playBeep(R.raw.hit);

            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();
            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Shared pattern for the skill animations: cancel the idle timer so message 15 cannot cut the
     * animation short, play once, then on the last frame post 99. That restarts the loop and shows
     * the next tip for the chosen skill.
     */
    private void playSkillAir() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_air");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }
    }

    /**
     * Message 20, posted when the skill screen returns skill id 1.
     */
    private void playSkillWeather() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_weather");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 21, posted for skill id 7.
     */
    private void playSkillChat() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_chat");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 22, posted for skill id 6.
     */
    private void playSkillConstellation() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_constellation");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 23, posted for skill id 4 or 8.
     */
    private void playSkillFM() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_FM");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 24, posted for skill id 5; the frame key used is skill_naozhong.
     */
    private void playSkillAlarm() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_naozhong");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 26 handler; it follows the same one-shot pattern and ends with 99.
     */
    private void playSkillSos() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_sos");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Message 27, posted for skill id 2.
     */
    private void playSkillTime() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("skill_time");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(99);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Plays when EXTRA_MOTION_ALARM is 1 or a sensor.move broadcast arrives while resumed. It ends
     * with 100 rather than 99, so no skill tip follows.
     */
    private void playMotionSensorAlarm() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("motion_sensor_alarm");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Plays when EXTRA_MOTION_ALARM is 9 or a Motion.Detection broadcast arrives while resumed; it
     * ends with 100 like the sensor alarm.
     */
    private void playMotionDetectionAlarm() {
        if (null == frameAnimationUtil || null == frameImageView) {
            return;
        }
        cancelNoHandleTimer();
        hideTips();

        frameImageView.setOneShot(true);
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("motion_detection_alarm");
        if (null != frameFiles && !frameFiles.isEmpty()) {
            frameImageView.stop();

            frameImageView.setResourceFile(frameFiles, frameAnimationUtil.isUseLoc());
            frameImageView.start();

            frameImageView.setOnFrameStopListener(new FrameImageView.OnFrameStopListener() {

                @Override
                public void onFrameStop() {
                    frameImageView.stop();
                    frameImageView.setOnFrameStopListener(null);
                    messageHandler.sendEmptyMessage(100);
                }
            });
        } else {
            downloadAnim(frameAnimationUtil.getFolder());
        }

    }

    /**
     * Fetches missing animation zips one folder at a time. Message 100 first keeps the loop
     * running meanwhile, if its frames exist. Nothing happens unless the network state is 1. While UpdateAnimService
     * runs, userFile is dropped rather than queued. Otherwise a non-empty userFile is appended,
     * and the head of animDirs is downloaded unless one is already in flight.
     */
    private void downloadAnim(String userFile) {
        try {
            if (null != messageHandler && hasRepeatFrames()) {
                messageHandler.sendEmptyMessage(100);
            }
            if (1 == NetworkUtil.getNetworkState(this)) {
                if (Util.isServiceRunning(this, UpdateAnimService.class)) {
                    MLog.logd("current downloading anim file");
                    return;
                }

                // Queued before the in-flight check, so a request made during a download waits its
                // turn; the same folder can appear more than once.
                addAnimDir(userFile);
                if (downloadingAnim) {
                    return;
                }

                if (null == animDirs || animDirs.isEmpty()) {
                    MLog.logd("download list is empty");
                    return;
                }

                // Only the head is processed; later entries move up as resetDownloadState or the
                // existing-directory branch removes index 0.
                final String dir = animDirs.get(0);

                if (TextUtils.isEmpty(dir)) {
                    MLog.logd("download dir is null");
                    return;
                }

                File f = new File(dir);
                // A non-empty existing directory counts as already present, so no request is made;
                // the entry is dropped from the head of animDirs and the next folder is tried.
                if (f.exists() && f.isDirectory() && f.length() > 0) {
                    MLog.logd(dir + " not load anim file,but these file exists,need not to download");
                    animDirs.remove(0);
                    retryAnimDownloads();
                    return;
                }

                // The zip URL is the stored config URL with config.json replaced by the folder
                // name plus .zip. Example: folder cat gives cat.zip at the same location, saved as
                // ANIM_CACHE_DIR/cat.zip.
                final String url = SharedPreferencesUtil.getAnimDownloadConfigUrl();

                // With no stored URL, nothing is requested and the entry stays at the head, so the
                // next call or a network change tries again.
                if (!TextUtils.isEmpty(url)) {

                    final String fileName = dir + ".zip";
                    String absolutePath = url.replace("config.json", fileName);
                    final String saveAs = Base.ANIM_CACHE_DIR + File.separator + fileName;

                    final String logicUrl = absolutePath.trim();

                    // Set before the request so any call during the download returns right after
                    // queuing.
                    downloadingAnim = true;

                    DownloadUtil.download(this, logicUrl, fileName, saveAs, new DownloadUtil.DownloadCallback() {

                        // Pops the head, which is the folder just handled, and moves on to the
                        // next queued folder. Both a failed download and a finished unzip end
                        // here.
                        private void resetDownloadState() {
                            downloadingAnim = false;
                            animDirs.remove(0);
                            retryAnimDownloads();
                        }

                        @Override
                        public void success() {
                            try {
                                MLog.logi("download anim success");
                                File f = new File(saveAs);
                                if (f.exists()) {
                                    // Progress reported to listeners runs 0–80 while downloading,
                                    // is set to 80 once the zip is saved and drops to 0 on
                                    // failure.
                                    IntentUtil.sendReceiverSkillUpdate(dir, 80);

                                    // Unzipping runs through UnzipFileService with the application
                                    // context. Its callback records the download and frees the
                                    // queue for the next folder.
                                    UnZipFileTask unzipTask = new UnZipFileTask(f, dir, logicUrl, new UnZipFileTask.UnZipFileCallback() {

                                        @Override
                                        public void finished(String saveDir) {
                                            CheckAnimCpAndDlUtil.checkAnimDownload(Util.getDownloadName(saveDir));
                                            resetDownloadState();
                                        }
                                    });
                                    UnzipFileService.addTaskAndExecute(GlobalApplication.mApp, unzipTask);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(HttpException e, String message) {
                            IntentUtil.sendReceiverSkillUpdate(dir, 0);
                            resetDownloadState();
                            MLog.logi("download anim failed");
                        }

                        @Override
                        public void downloading(long total, long current, boolean isUploading) {
                            // Download progress is scaled to 80: current 512 of total 1024 gives
                            // 0.5 × 80 = 40.
                            int percent = (int) ((double) current / total * 80.0);
                            MLog.logi("downloading anim total:" + total + ";current:" + current + ";progress is:" + percent);
                            IntentUtil.sendReceiverSkillUpdate(dir, percent);
                        }

                    });

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Ignores null and empty names, so retryAnimDownloads can pass null to resume the queue
     * without adding to it.
     */
    private void addAnimDir(String userFile) {
        if (!TextUtils.isEmpty(userFile)) {
            if (null == animDirs) {
                animDirs = new ArrayList<String>();
            }
            animDirs.add(userFile);
        }
    }

    /**
     * Lets downloadAnim decide whether restarting the loop would show anything.
     */
    private boolean hasRepeatFrames() {
        if (null == frameAnimationUtil) {
            return false;
        }
        List<String> frameFiles = frameAnimationUtil.getFrameByKey("normal_repeat");
        return null != frameFiles && !frameFiles.isEmpty();
    }

    /**
     * Does nothing on click; it exists so the frame view counts as clickable and receives a full
     * touch sequence.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Returns 2 for the head, 1 for the left arm, 3 for the right arm, 4 for the rest of the
     * central square and -1 outside it. Head is tested first. Example with a 1080×1920 window and
     * a 480 px square: offsets 300 and 720; head (420,720)-(660,840); left arm
     * (300,780)-(480,1140); right arm (600,780)-(780,1140). So (350,900) is 1 and (540,1000) is 4.
     */
    private int hitTestTouchZone(int x, int y) {
        int offsetTop = (AppConfig.WINDOW_HEIGHT - HOME_AREA_HEIGHT) / 2;
        int offsetLeft = (AppConfig.WINDOW_WIDTH - HOME_AREA_WIDTH) / 2;
        int right = offsetLeft + HOME_AREA_WIDTH;
        int bottom = offsetTop + HOME_AREA_HEIGHT;
        int noref = offsetLeft + HOME_AREA_WIDTH / 2;

        //-1=outside,1=left arm,2=head,3=right arm,4=body
        Rect body = new Rect(offsetLeft, offsetTop, right, bottom);
        Rect head = new Rect(offsetLeft + HOME_AREA_WIDTH / 4, offsetTop, right - HOME_AREA_WIDTH / 4, offsetTop
                + HOME_AREA_HEIGHT / 4);

        // The 60 px insets are plain pixels, not converted from dp, so the arm bands shrink
        // differently on different screen densities.
        Rect lefthand = new Rect(offsetLeft, offsetTop + 60, right - HOME_AREA_WIDTH / 2 - 60, bottom - 60);
        Rect righthand = new Rect(noref + 60, offsetTop + 60, right, bottom - 60);

        if (body.contains(x, y) == true) {
            if (head.contains(x, y) == true) {
                return 2;
            } else if (lefthand.contains(x, y) == true) {
                return 1;
            } else if (righthand.contains(x, y) == true) {
                return 3;
            } else {
                return 4;
            }
        } else {
            return -1;
        }
    }

    /*
     * Slide can only move in a small range
     */
    private boolean isInsideMoveArea(int x, int y) {

        // The allowed area is a cross: a vertical band the width of the central square spanning
        // the whole height, joined with a horizontal band the height of the square spanning the
        // whole width. With the numbers above, any point with x in 300–780 or y in 720–1200
        // counts.
        int offsetTop = (AppConfig.WINDOW_HEIGHT - HOME_AREA_HEIGHT) / 2;
        int offsetLeft = (AppConfig.WINDOW_WIDTH - HOME_AREA_WIDTH) / 2;
        int right = offsetLeft + HOME_AREA_WIDTH;
        int bottom = offsetTop + HOME_AREA_HEIGHT;

        //VERTICAL
        Rect vertArea = new Rect(offsetLeft, 0, right, AppConfig.WINDOW_HEIGHT);

        //HORIZONTAL
        Rect horiArea = new Rect(0, offsetTop, AppConfig.WINDOW_WIDTH, bottom);

        if (vertArea.contains(x, y) == true || horiArea.contains(x, y) == true) {
            return true;
        } else {
            return false;
        }
    }

    // Handles touches and swipe gestures on the frame view
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // touchZone is fixed at ACTION_DOWN. The swipe counters are incremented here and read and
        // zeroed by timer threads, always under a lock on the activity.
        private int touchZone;
        private int leftSwipeCount = 0;
        private int rightSwipeCount = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // A new touch cancels the idle timer so the one-shot idle animation cannot
                        // interrupt the gesture.
                        cancelNoHandleTimer();
                        slideAllowed = true;
                        totalDeltaX = 0;
                        totalDeltaY = 0;
                        downX = event.getRawX();
                        downY = event.getRawY();

                        touchZone = hitTestTouchZone((int) downX, (int) downY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // a move outside the cross-shaped area cancels the gesture
                        if (!isInsideMoveArea((int) event.getRawX(), (int) event.getRawY())) {
                            slideAllowed = false;
                        }
                        // Any movement cancels every timer, including a pending multi-swipe check
                        // and the tip hide timer.
                        cancelAllTimers();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // close the menu if it is open
                        if (menuView.isMenuShow()) {
                            menuView.taggleViewShowState();
                        }
                        if (slideAllowed) {
                            float upX = event.getRawX();
                            float upY = event.getRawY();
                            // Travel is the straight distance between down and up, not the path.
                            // Example: down (100,500), up (400,550) gives dx 300 and dy 50, a
                            // right swipe posting 12.
                            totalDeltaX += Math.abs(upX - downX);
                            totalDeltaY += Math.abs(upY - downY);

                            if ((upX > downX) && (totalDeltaX > totalDeltaY) && (totalDeltaX > 200)) {
                                dismissOtherAnimIfOpening();
                                // Each right swipe plays at once and schedules a 500 ms check. If
                                // a later gesture moves before that check fires, ACTION_MOVE
                                // cancels it, so the count keeps growing and 13 plays only when a
                                // check fires with three or more counted.
                                messageHandler.sendEmptyMessage(12);
                                synchronized (HomeActivity.this) {
                                    rightSwipeCount++;
                                }
                                downX = upX;
                                downY = upY;

                                try {
                                    slideTimer = new Timer("mMuliSlideTimer");
                                    slideTimer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            synchronized (HomeActivity.this) {
                                                if (rightSwipeCount >= 3) {
                                                    messageHandler.sendEmptyMessage(13);
                                                }
                                                rightSwipeCount = 0;
                                            }
                                        }
                                    }, 500);
                                } catch (Exception e) {
                                }
                                // Swipe branches return true; taps fall through to the final
                                // false, so the view's own click handling still runs.
                                return true;
                            } else if (upX < downX && totalDeltaX > totalDeltaY && (totalDeltaX > 200)) {
                                dismissOtherAnimIfOpening();
                                messageHandler.sendEmptyMessage(10);
                                synchronized (HomeActivity.this) {
                                    leftSwipeCount++;
                                }
                                downX = upX;
                                downY = upY;
                                try {
                                    slideTimer = new Timer("mMuliSlideTimer");
                                    slideTimer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            synchronized (HomeActivity.this) {
                                                if (leftSwipeCount >= 3) {
                                                    messageHandler.sendEmptyMessage(11);
                                                }
                                                leftSwipeCount = 0;
                                            }
                                        }
                                    }, 500);
                                } catch (Exception e) {
                                }
                                return true;

                            } else if ((upY > downY) && totalDeltaX < totalDeltaY && (totalDeltaY > 200)) {
                                dismissOtherAnimIfOpening();
                                downX = upX;
                                downY = upY;
                                playSlideDown();
                                return true;
                            } else if ((upY < downY) && totalDeltaX < totalDeltaY && (totalDeltaY > 200)) {
                                dismissOtherAnimIfOpening();
                                downX = upX;
                                downY = upY;
                                playSlideUp();
                                return true;
                            } else if (2 == touchZone) {
                                dismissOtherAnimIfOpening();
                                //  Head processing;
                                playTouchHead();
                            } else if (3 == touchZone) {
                                dismissOtherAnimIfOpening();
                                playTouchRightHand();
                            } else if (1 == touchZone) {
                                dismissOtherAnimIfOpening();
                                playTouchLeftHand();
                            } else if (4 == touchZone) {
                                dismissOtherAnimIfOpening();
                                playClick();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.remote_view:
                    // Video needs the cached master to be online; otherwise the shared offline
                    // dialog shows.
                    if (null != masterDetail && masterDetail.isOnline()) {
                        blurPending = false;
                        startActivity(new Intent(v.getContext(), VideoPlayerActivity3.class));
                    } else {
                        DialogUtil.showOfflineDialog(this);
                    }

                    break;

                case R.id.near_tts:
                    IntentUtil.startNearTTSActivity(this);
                    break;

                case R.id.skill:
                    if (!skillRequesting) {
                        blurPending = false;
                        skillRequesting = true;
                        IntentUtil.showSkillActivity4Result(this, REQUEST_CODE_SKILL_ACTIVITY);
                    }
                    break;

                // Tapping the tip bar shows the next tip for the current skill and stops the idle
                // timer.
                case R.id.home_layout_tip:
                    messageHandler.sendEmptyMessage(25);
                    cancelNoHandleTimer();
                    break;

                case R.id.butn_left:
                    // Opening the menu clears the new-message badge. With no masters left, it goes
                    // to the QR guide instead of settings.
                    setNewMsgTipVisible(false);
                    if (AccountUtil.getMasterCount() == 0) {
                        IntentUtil.startGuideScanQrInfoActivity(this, 3);
                        this.finish();
                    } else {
                        if (!skillRequesting) {
                            blurPending = false;
                            skillRequesting = true;
                            IntentUtil.startSettingActivity(this);
                        }
                    }
                    break;

                case R.id.layout_title:
                    masterSelectView.show();
                    break;

                case R.id.state_flag:
                    // The dialog differs for managers, who get a button to the settings screen.
                    showMasterStateDialog(AccountUtil.isCurrManager());
                    break;

                case R.id.item_one:// FAQS
                    IntentUtil.startQueAndAnswerListActivity(this);
                    break;

                case R.id.item_two:
                    // Falls back to AccountUtil when no master has been cached yet, since the
                    // feature check needs its id.
                    if (null == masterDetail) {
                        masterDetail = AccountUtil.getCurrentMaster();
                    }
                    String masterId = masterDetail.getId();

                    // The voice note dialog opens only when the master's feature list includes
                    // voice_note_v1.
                    if (MasterFeatureListUtil.isMasterSupportThisFeature(masterId, "voice_note_v1")) {
                        new RecordeVoiceDialog(this).show();
                    } else {
                        //该主机不支持此功能，请更新
                        MasterFeatureListUtil.showMasterNotSupportDialog(this);
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    // Displays the host status on / off / offline hint dialog box
    private void showMasterStateDialog(boolean isAdmin) {
        // State 1 shows the shared offline dialog and returns. States 2 and 3 pick the defence-on
        // or defence-off texts, and any other state leaves both ids at 0.
        try {
            int title = 0;
            int message = 0;

            switch (masterState) {
                case 1: // offline
                    DialogUtil.showOfflineDialog(this);
                    return;

                case 2: // defence on
                    title = R.string.title_master_state_defence_on;
                    message = R.string.msg_master_defence_on;
                    break;

                case 3: // defence off
                    title = R.string.title_master_state_defence_off;
                    message = R.string.msg_master_defence_off;
                    break;

                default:
                    // error status;;
                    break;
            }

            // A dialog already showing blocks a second one; the dismiss listener clears the field
            // so the next tap can open it again.
            if (null != customDialog && customDialog.isShowing()) {
                return;
            }

            customDialog = new CustomDialog(this);
            customDialog.setTitle(title);
            customDialog.setMessage(message);

            // Managers get Cancel plus a Settings button that opens the normal settings screen;
            // other users get a single acknowledge button.
            if (isAdmin) {
                customDialog.setCancel(R.string.butn_cancel, null);
                customDialog.setConfirm(R.string.butn_setting, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blurPending = false;
                        IntentUtil.startSettingNomalActivity(HomeActivity.this, true);
                    }
                });
            } else {
                customDialog.setConfirm(R.string.butn_know, null);
            }
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    customDialog = null;
                }
            });
            customDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Each cancel nulls its field, so calling this again, or any single cancel afterwards, does
     * nothing.
     */
    private void cancelAllTimers() {
        try {
            if (null != slideTimer) {
                slideTimer.cancel();
                slideTimer = null;
            }

            cancelNoHandleTimer();
            cancelTipTimer();
            cancelOtherAnimTimer();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void cancelNoHandleTimer() {
        try {
            if (null != noHandleTimer) {
                noHandleTimer.cancel();
                noHandleTimer = null;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void cancelTipTimer() {
        try {
            if (null != tipTimer) {
                tipTimer.cancel();
                tipTimer = null;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Hides both the text and the clickable tip layout that holds it.
     */
    private void hideTips() {
        homeTip.setVisibility(View.GONE);
        homeLayoutTip.setVisibility(View.GONE);
    }

    /**
     * Must run before refreshMaster, which writes to titleText. It also finds the badge view that
     * setNewMsgTipVisible uses.
     */
    private void initTitleBar() {
        try {
            titleText = (TextView) findViewById(R.id.title);
            titleText.setText(R.string.title_home);
            titleText.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_title).setOnClickListener(this);
            ImageView menu = (ImageView) findViewById(R.id.butn_left);
            menu.setImageResource(R.drawable.sel_butn_menu);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(this);
            findViewById(R.id.title_bg).setVisibility(View.INVISIBLE);
            newMsgTip = findViewById(R.id.new_msg_tip);
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Errors are swallowed, for example when initTitleBar failed and newMsgTip is still null.
     */
    private void setNewMsgTipVisible(boolean show) {
        try {
            newMsgTip.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        if (masterSelectView.isViewShowing()) {
            masterSelectView.dismiss();
        } else if (exitPending) {
            finish();
        } else {
            Toaster.show(R.string.msg_exit_message);
            exitPending = true;
            messageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        }
    }

    /**
     * Example: a queue [a, b, c] for the current skill shows a and becomes [b, c, a]. An empty
     * queue throws on removeFirst and is reported; skill id 0 or an id with no queue does nothing.
     */
    private void cycleSkillTip() {
        try {
            if (null != skillTips && skillId != 0) {
                LinkedList<Integer> tips = skillTips.get(skillId);
                if (null != tips) {
                    int id = tips.removeFirst();
                    tips.addLast(id);
                    handleNetworkState(id);
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Uses the application context, so the sound does not hold a reference to this activity.
     */
    private void playBeep(int tone) {
        BeepUtil.playBeep(GlobalApplication.mApp, tone);
    }

    private void stopBeep() {
        BeepUtil.stop();
    }

    /**
     * Sends this device's MAC address, formatted by StringUtils.fillMac, in a ResetWifiMacTask run
     * through TaskUtils.
     */
    private void resetWifiMac() {
        ResetWifiMacReq request = new ResetWifiMacReq();
        request.setWifimac(StringUtils.fillMac(NetworkUtil.getMac(this)));
        TaskUtils.execute(new ResetWifiMacTask(this), request);
    }

    /**
     * Unregisters any earlier receiver first, so a resume without a stop in between never
     * registers twice.
     */
    private void registerActionReceiver() {

        if (null != actionReceiver) {
            unregisterActionReceiver();
        }
        actionReceiver = new HomeActivity.ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velritix.action.sensor.move");
        intentFilter.addAction("com.velritix.action.Motion.Detection");
        intentFilter.addAction("com.velritix.action.receiver.push.msg");
        intentFilter.addAction("com.velritix.action.MasterUpdated");
        intentFilter.addAction("com.velritix.action.receiver.updateMasterDetail");
        intentFilter.addAction("com.velritix.action.receiver.masterOnline");
        intentFilter.addAction("com.velritix.action.receiver.masterOffline");
        intentFilter.addAction("com.velritix.action.receiver.autoDefenceOn");
        intentFilter.addAction("com.velritix.action.receiver.autoDefenceOFF");
        registerReceiver(actionReceiver, intentFilter);
    }

    private void unregisterActionReceiver() {
        if (null != actionReceiver) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    protected void onNetWorkHandle() {
        super.onNetWorkHandle();

        int state = NetworkUtil.getNetworkState(this);

        if (1 == state) {
            retryAnimDownloads();
        }
    }

    /**
     * Does nothing on an empty queue; otherwise it passes null so nothing is added and the head is
     * processed.
     */
    private void retryAnimDownloads() {
        if (null != animDirs && !animDirs.isEmpty()) {
            downloadAnim((String) null);
        }
    }

    /**
     * Alarm broadcasts play only while resumed. A push message sets the badge, and MasterUpdated
     * rebuilds the selector from the login data. updateMasterDetail reloads from AccountUtil; the
     * online, offline and auto-defence actions change the cached masterDetail, store it and
     * redisplay it.
     */
    class ActionReceiver extends BroadcastReceiver {

        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.velritix.action.sensor.move".equals(intent.getAction())) {
                    if (HomeActivity.this.resumed) {
                        playMotionSensorAlarm();
                    }
                } else if ("com.velritix.action.Motion.Detection".equals(intent.getAction())) {
                    if (HomeActivity.this.resumed) {
                        playMotionDetectionAlarm();
                    }
                } else if ("com.velritix.action.receiver.push.msg".equals(intent.getAction())) {

                    setNewMsgTipVisible(true);

                } else if ("com.velritix.action.MasterUpdated".equals(intent.getAction())) {
                    LoginData loginData = AccountUtil.getLoginData();
                    masterSelectView.build(loginData.getMasters());
                } else if ("com.velritix.action.receiver.updateMasterDetail".equals(intent.getAction())) {
                    refreshMaster(null);
                    masterSelectView.updateOnlineState();
                } else if ("com.velritix.action.receiver.masterOnline".equals(intent.getAction())) {
                    // Changes the cached object, persists it, then passes it to refreshMaster,
                    // which shows it without reloading.
                    masterDetail.setOnline(true);
                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMaster(masterDetail);
                } else if ("com.velritix.action.receiver.masterOffline".equals(intent.getAction())) {
                    masterDetail.setOnline(false);
                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMaster(masterDetail);
                } else if ("com.velritix.action.receiver.autoDefenceOn".equals(intent.getAction())) {
                    masterDetail.setAutoDenfense(true);
                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMaster(masterDetail);
                } else if ("com.velritix.action.receiver.autoDefenceOFF".equals(intent.getAction())) {
                    masterDetail.setAutoDenfense(false);
                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMaster(masterDetail);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_SKILL_ACTIVITY) {

            int id = data.getIntExtra("EXTRA_SKILL_ID", 0);

            // Tells the onResume that follows not to post its own 100 over the skill animation
            // queued below.
            resultReturned = true;

            try {
                this.skillId = id;

                if (3 == skillId) {
                    messageHandler.sendEmptyMessage(19);
                } else if (1 == skillId) {
                    messageHandler.sendEmptyMessage(20);
                } else if (7 == skillId) {
                    messageHandler.sendEmptyMessage(21);
                } else if (6 == skillId) {
                    messageHandler.sendEmptyMessage(22);
                } else if (4 == skillId || 8 == skillId) {
                    messageHandler.sendEmptyMessage(23);
                } else if (5 == skillId) {
                    messageHandler.sendEmptyMessage(24);
                } else if (6 == skillId) {
                    messageHandler.sendEmptyMessage(26);
                } else if (2 == skillId) {
                    messageHandler.sendEmptyMessage(27);
                } else {
                    // no matching skill animation
                    messageHandler.sendEmptyMessage(100);
                    messageHandler.sendEmptyMessage(25);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * The guide runs over the blurred snapshot from message 101; when it completes, the snapshot
     * is removed and the frame view that the capture released is rebuilt.
     */
    private void showRemoteGuide() {
        try {
            GuideUtil gu = new GuideUtil(this);
            gu.setOnGuideCompleteListener(new GuideUtil.OnGuideCompleteListener() {

                @Override
                public void onComplete() {
                    hideBlur();
                    createFrameView();
                }
            });
            gu.showRemoteGuide();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Shows the overlay and marks it pending so the idle timer stays off. No interaction schedules
     * a 3000 ms auto-dismiss, and an interaction cancels it.
     */
    private void showOtherAnimGuide() {
        homeView = new HomeView(this).anchor(findViewById(R.id.main_layout));
        homeView.show();
        homeView.setOpenOtherAnimListener(new HomeView.OpenOtherAnimListener() {

            @Override
            public void noHandle(View v) {
                scheduleOtherAnimTimeout();
            }

            @Override
            public void handle() {
                cancelOtherAnimTimer();
            }
        });
        otherAnimPending = true;
    }

    /**
     * Any gesture on the frame view closes the overlay first, if it is still opening.
     */
    private void dismissOtherAnimIfOpening() {
        if (null != homeView && homeView.isViewOpening()) {
            dismissOtherAnimGuide();
        }
    }

    /**
     * Removes the overlay, lets the idle timer run again and saves the guide flag through DBUtil.
     */
    private void dismissOtherAnimGuide() {
        if (null != homeView) {
            homeView.remove();
        }

        homeView = null;
        otherAnimPending = false;
        DBUtil.saveGuideToDB("FALG_HOME_OHER_ANIM");
    }

    /**
     * Called from onPause and paired with startHomeAnim in onResume; both do nothing when there is
     * no overlay.
     */
    private void stopHomeAnim() {
        if (null != homeView) {
            homeView.stopAnim();
        }
    }

    private void startHomeAnim() {
        if (null != homeView) {
            homeView.startAnim();
        }
    }

    /**
     * Restarting cancels any earlier timeout, so only the latest no-interaction report counts; 3 ×
     * 1000 gives 3000 ms before message 103.
     */
    private void scheduleOtherAnimTimeout() {
        cancelOtherAnimTimer();
        otherAnimTimer = new Timer();
        otherAnimTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                messageHandler.sendEmptyMessage(103);
            }
        }, 3 * 1000);
    }

    private void cancelOtherAnimTimer() {
        if (null != otherAnimTimer) {
            otherAnimTimer.cancel();
            otherAnimTimer = null;
        }
    }
}
