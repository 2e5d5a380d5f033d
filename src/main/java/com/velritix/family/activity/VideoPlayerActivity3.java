package com.velritix.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.Base;
import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.Statistics;
import com.velritix.family.adapter.EmoticonsGridAdapter;
import com.velritix.family.adapter.EmoticonsPagerAdapter;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.GuideUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Toaster;
import com.velritix.family.view.TTSView;
import com.umeng.analytics.MobclickAgent;

import org.bradarex.apprtc.RooboRTCClient;
import org.bradarex.apprtc.RooboVideoImpl;
import org.bradarex.apprtc.RooboVideoPresenter;
import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

/**
 * Live video with the current robot (远程控制): the phone logs in to the signalling server, calls
 * the robot and shows its camera. Hold the talk button to speak, the voice button mutes the
 * robot, the expression button opens the panel of faces and quick replies, the close button or
 * back hangs up.
 */
public class VideoPlayerActivity3 extends BaseActivity implements RooboVideoPresenter.RooboVideoEvent,
        View.OnClickListener {

    private static final String TAG = "VideoPlayerActivity3";

    private RooboVideoPresenter videoPresenter;

    private View loadingLayout;
    private TextView loadingText;
    private View voiceButton;
    private TTSView ttsView;

    /**
     * True while the robot is asked to send no sound.
     */
    private boolean muted = false;
    private boolean connected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_video_player);
        MobclickAgent.onEvent(this, Statistics.FUNCTION_VIDEO_ENTER);

        SurfaceViewRenderer remoteRender = (SurfaceViewRenderer) findViewById(R.id.surface_remote);
        SurfaceViewRenderer localRender = (SurfaceViewRenderer) findViewById(R.id.glview_call);
        loadingLayout = findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.text);
        voiceButton = findViewById(R.id.player_ver_voice);
        ttsView = (TTSView) findViewById(R.id.layout_tts_view);
        ttsView.setSendEmojiAnimListener(new EmoticonsPagerAdapter.SendEmojiAnimListener() {
            @Override
            public void playSendAnim(View anchorView) {
                MobclickAgent.onEvent(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_SEND_TEXT);
            }
        });
        // A face is shown on the robot as on the near-TTS screen.
        ttsView.setKeyClickListener(new EmoticonsGridAdapter.KeyClickListener() {
            @Override
            public void keyClickedIndex(ImageView imgView, int groupPage, int postion, int index) {
                NearTTSActivity.sendExpression(VideoPlayerActivity3.this, AccountUtil.getCurrentMaster(),
                        NearTTSActivity.getEmojiCode(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_SEND_FACE, groupPage, index));
            }
        });

        findViewById(R.id.close).setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.player_ver_expression).setOnClickListener(this);
        findViewById(R.id.player_ver_call).setOnTouchListener(talkTouchListener);
        showLoading(R.string.wait_video);

        EglBase rootEglBase = EglBase.create();
        RooboVideoPresenter.RenderContext renderContext = new RooboVideoPresenter.RenderContext(rootEglBase,
                localRender, remoteRender);
        // The phone is the caller: it logs in as a user and calls the current robot.
        RooboRTCClient.LoginParameters loginParameters = new RooboRTCClient.LoginParameters(
                AccountUtil.getUserId(), "", AccountUtil.getCurrentMasterId(), true,
                String.valueOf(AppConfig.CLIENT_VERSION_CODE), AccountUtil.getLoginData().getToken(),
                RooboVideoPresenter.LOGIN_TYPE_USER);
        videoPresenter = new RooboVideoImpl(this, renderContext, loginParameters, Base.URL_WEBSOCKET);
        videoPresenter.setRooVideoEventListener(this);
        videoPresenter.init();
    }

    /**
     * Push to talk: the phone's microphone is on only while the button is held.
     */
    private final View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (connected) {
                        MobclickAgent.onEvent(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_SPEAK);
                        videoPresenter.setLocalAudioEnable(true);
                    }
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    videoPresenter.setLocalAudioEnable(false);
                    v.setPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                hangup();
                break;
            case R.id.player_ver_voice:
                muted = !muted;
                videoPresenter.setRemoteAudioEnable(muted);
                voiceButton.setSelected(muted);
                Toaster.show(muted ? R.string.mute_start : R.string.mute_end);
                break;
            case R.id.player_ver_expression:
                // The faces the robot shows and the quick replies it speaks, as on the near-TTS screen.
                ttsView.setVisibility(ttsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (ttsView.getVisibility() == View.VISIBLE) {
            ttsView.setVisibility(View.GONE);
        } else {
            hangup();
        }
    }

    /**
     * Tells the robot the call ends and closes the screen; onDestroy tears the call down.
     */
    private void hangup() {
        if (!isFinishing()) {
            videoPresenter.sendBye();
            finish();
        }
    }

    private void showLoading(int textRes) {
        loadingText.setText(textRes);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        videoPresenter.setRooVideoEventListener(null);
        videoPresenter.onDestroy();
        super.onDestroy();
    }

    // ----- RooboVideoEvent: called from the signalling and peer connection threads -----

    @Override
    public void onOutgoingCall(String username) {
        MLog.logd(TAG, "calling " + username);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(R.string.calling);
            }
        });
    }

    /**
     * The phone only calls; a call from elsewhere during this one is answered busy.
     */
    @Override
    public RooboVideoPresenter.VideoState onIncomingCall(String username) {
        return RooboVideoPresenter.VideoState.BUSY;
    }

    @Override
    public void onCallAccepted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(R.string.video_loading_text);
            }
        });
    }

    @Override
    public void onCallConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                MobclickAgent.onEvent(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_CONNECT_SUC);
                // The microphone stays off until the talk button is held.
                videoPresenter.setLocalAudioEnable(false);
                loadingLayout.setVisibility(View.GONE);
                if (!connected && !DBUtil.isVideoGuide()) {
                    new GuideUtil(VideoPlayerActivity3.this).showCallGuide();
                }
                connected = true;
            }
        });
    }

    @Override
    public void onCallDisconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connected = false;
                showLoading(R.string.video_loading_text);
            }
        });
    }

    @Override
    public void onCallRejected(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_CONNECT_FAIL);
                // hall_state_open: the robot is in its open-hall mode and takes no call.
                Toaster.show(TextUtils.equals("hall_state_open", errorMsg) ? R.string.hall_open : R.string.loading_failed);
                finish();
            }
        });
    }

    @Override
    public void onException(int errorCode, final String errorMsg) {
        MLog.loge(TAG, "video error " + errorCode + ": " + errorMsg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                MobclickAgent.onEvent(VideoPlayerActivity3.this, Statistics.FUNCTION_VIDEO_CONNECT_FAIL);
                Toaster.show(R.string.loading_failed);
                finish();
            }
        });
    }

    /**
     * The peer connection closed, e.g. the robot hung up.
     */
    @Override
    public void onHangup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
