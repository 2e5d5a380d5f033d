/*
 * Provides a screen for sending typed text or a picked emoji or reply to the current master as
 * server commands, with animations on the avatar and input views. onCreate reads the master and
 * wires the views. Each text change sends message 272 to EyeBlinkHandler, which makes the avatar
 * blink. The send button runs sendText together with a chain of animations: colour tween, shrink,
 * then envelopeListener, then playFlyAnim. An emoji tap resolves a code through getEmojiCode,
 * sends it with sendExpression and flies the image to the avatar. onResume starts a 20 s heartbeat
 * on a Timer thread, and onPause stops it and sends an exit command.
 */
package com.velritix.family.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.velritix.family.BaseActivity;
import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.adapter.EmoticonsGridAdapter;
import com.velritix.family.adapter.EmoticonsPagerAdapter;
import com.velritix.family.model.MasterExpression;
import com.velritix.family.model.SendTTSTextData;
import com.velritix.family.model.data.ChatResponseData;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.NearHeartReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SendMasterCmdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.view.TTSView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NearTTSActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Read once in onCreate; its id is the target for text, heartbeat and exit commands, and it is
     * passed to sendExpression to be stored on success.
     */
    private MasterDetail master;
    private EditText contentEdit;
    private View ttsAnimView;
    private ImageView animImage,avatarView;
    private ImageView emojiButton;
    private TTSView ttsView;
    /**
     * expressionShown mirrors the emoji panel's visibility and is read by onBackPressed;
     * sendAnimating starts true and is false while a fly animation runs, gating emoji taps;
     * blinkAllowed is the one-second blink throttle flag used by EyeBlinkHandler.
     */
    private boolean expressionShown,sendAnimating = true,blinkAllowed = true;
    /**
     * Created by restartTimer on resume and cancelled and nulled by stopTimer on pause, so each
     * foreground period gets its own timer.
     */
    private Timer heartbeatTimer;
    /**
     * Fetched lazily the first time sendHeartbeat runs, which is on the timer thread.
     */
    private RPCHelper rpcHelper;
    /**
     * Static cache from emoji name to the integer code sent as the expression type; built lazily
     * by initEmojiMap and shared by every instance.
     */
    private static HashMap<String, Integer> emojiCodes;
    /**
     * Static cache from page number to that page's items: page 0 holds twelve emoji names and page
     * 1 holds seven reply strings from resources. A tapped item's grid index is its position in
     * the list.
     */
    private static HashMap<Integer, ArrayList<ChatResponseData>> emojiNames;

    // Lets the avatar blink while the user is typing, at most once per second.
    static class EyeBlinkHandler extends Handler {
        /**
         * Kept as a weak reference so queued messages held by this handler do not keep the
         * activity itself reachable.
         */
        private final WeakReference<NearTTSActivity> activityRef;
        public EyeBlinkHandler(final NearTTSActivity activity) {
            activityRef = new WeakReference<NearTTSActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                final NearTTSActivity activity = activityRef.get();

                switch (msg.what) {
                    // 272 is the code the TextWatcher sends on every text change; it is the only
                    // code this handler acts on.
                    case 272:
                        // Throttle: the eye drawable shows for 160 ms and then the normal one
                        // returns, and blinking is re-enabled only after 1000 ms. Typing five
                        // characters within 400 ms therefore gives a single blink.
                        if(activity.blinkAllowed){
                            activity.blinkAllowed = false;

                            activity.handleNetworkState(R.drawable.avatar_dialog_dynamic_eye);

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.handleNetworkState( R.drawable.avatar_dialog_dynamic_normal);

                                }
                            },160);

                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.blinkAllowed = true;
                                }
                            },1000);

                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(activityRef.get(), e);
            }
        }

    }

    /**
     * Field initialiser, so the handler binds to the thread that constructs the activity;
     * onDestroy clears its queue.
     */
    private final EyeBlinkHandler handler = new EyeBlinkHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            master = AccountUtil.getCurrentMaster();
            // Shows the keyboard on entry and resizes the window around it; showEmojiPanel
            // switches to pan mode and hideEmojiPanel restores exactly this combination.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setContentView(R.layout.act_near_tts);
            // Must follow setContentView, since initViews looks up views in the inflated layout.
            initViews();
        }catch (Exception e){
            MobclickAgent.reportError(getApplicationContext(),e);
            e.printStackTrace();
        }
    }

    private void initViews(){
        contentEdit = (EditText) findViewById(R.id.content_tts);
        ttsAnimView = findViewById(R.id.tts_anim);
        animImage = (ImageView) findViewById(R.id.anim_view);
        avatarView = (ImageView) findViewById(R.id.civ_dialog_avatar);
        ttsView = (TTSView) findViewById(R.id.layout_tts_view);
        emojiButton = (ImageView) findViewById(R.id.tv_btn_emoji);
        contentEdit.addTextChangedListener(textWatcher);
        Util.setInputFilters(contentEdit, 60);
        contentEdit.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.tv_btn_next).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        // Only animates and logs an event; no command is sent here. x centres the drawable over
        // the anchor, and y lifts it one anchor height above. Example: an anchor at (100,800) that
        // is 80 wide and 40 high with a 48-wide drawable starts at (116,760).
        ttsView.setSendEmojiAnimListener(new EmoticonsPagerAdapter.SendEmojiAnimListener() {
            @Override
            public void playSendAnim(View anchorView) {
                if (anchorView != null) {
                    int[] anchorLoc = new int[2];
                    anchorView.getLocationOnScreen(anchorLoc);
                    int anchorLeft = anchorLoc[0];
                    int anchorTop = anchorLoc[1];
                    Drawable d = getResources().getDrawable(R.drawable.icon_tts);
                    int imgW = d.getMinimumWidth();
                    playFlyAnim(d, anchorLeft + anchorView.getWidth() / 2 - imgW / 2, anchorTop - anchorView.getHeight());
                    MobclickAgent.onEvent(NearTTSActivity.this,"send_face");
                }
            }
        });

        ttsView.setKeyClickListener(new EmoticonsGridAdapter.KeyClickListener() {
            @Override
            public void keyClickedIndex(ImageView imgView, int groupPage, int postion, int index) {
                // While a fly animation runs, taps are ignored entirely, including the send, not
                // just the animation.
                if(sendAnimating){
                    int[] anchorLoc = new int[2];
                    imgView.getLocationOnScreen(anchorLoc);
                    int anchorLeft = anchorLoc[0];
                    int anchorTop = anchorLoc[1];
                    // The code is resolved and the command submitted before the animation starts;
                    // the animation begins at the tapped image's top-left corner.
                    sendExpression(NearTTSActivity.this, master, getEmojiCode(NearTTSActivity.this, "send_face", groupPage, index));
                    playFlyAnim(imgView.getDrawable(),anchorLeft,anchorTop);
                }

            }
        });
    }

    /**
     * Only swaps the avatar drawable; used for the blink, jump and normal frames.
     */
    private void handleNetworkState(int resId){
        avatarView.setImageResource(resId);
    }

    /**
     * Looks up the item at index on page groupPage, logs the analytics event with its name and
     * returns that name's code. groupPage must be 0 or 1 and index must fit that page's list. A
     * name absent from emojiCodes makes map.get return null, and unboxing that to int throws
     * NullPointerException. Example: page 0, index 1 gives "emoji_love", which gives 13.
     */
    static int getEmojiCode(Context context, String event, int groupPage, int index) {
        ArrayList<ChatResponseData> arrayList = getEmojiNames(context).get(groupPage);
        String name = arrayList.get(index).getName();
        Map<String, Integer> map = getEmojiMap();
        HashMap<String, String> emojiMap = new HashMap<String, String>();
        emojiMap.put("emoji", name);
        MobclickAgent.onEvent(context, event, emojiMap);
        return map.get(name);
    }

    /**
     * Builds the map on first use, and again if it is ever found empty; later calls return the
     * same static instance.
     */
    public static Map<String, Integer> getEmojiMap() {
        if (emojiCodes == null || emojiCodes.isEmpty()) {
            return initEmojiMap();
        }
        return emojiCodes;
    }

    /**
     * Keys must match the names on page 0 of initEmojiNames exactly; the codes are not in list
     * order, so the map, not the position, decides what is sent.
     */
    private static Map<String, Integer> initEmojiMap() {
        emojiCodes = new HashMap<String,Integer>();
        emojiCodes.put("emoji_amazed",7);
        emojiCodes.put("emoji_love",13);
        emojiCodes.put("emoji_query",14);
        emojiCodes.put("emoji_cry",10);
        emojiCodes.put("emoji_wink",6);
        emojiCodes.put("emoji_yun",15);
        emojiCodes.put("emoji_meng",2);
        emojiCodes.put("emoji_angry",3);
        emojiCodes.put("emoji_fear",9);
        emojiCodes.put("emoji_happy",8);
        emojiCodes.put("emoji_sleep",12);
        emojiCodes.put("emoji_sweat",5);
        return emojiCodes;
    }

    /**
     * The context is needed only for the first build, to read the page 1 strings.
     */
    public static Map<Integer, ArrayList<ChatResponseData>> getEmojiNames(Context context) {
        if (emojiNames == null || emojiNames.isEmpty()) {
            return initEmojiNames(context);
        }
        return emojiNames;
    }
    private static Map<Integer, ArrayList<ChatResponseData>> initEmojiNames(Context context){
        // List order defines the grid index, so inserting or reordering items changes which code a
        // given tap sends.
        emojiNames = new HashMap<>();
        ArrayList<ChatResponseData> arr1 = new ArrayList<>();
        ChatResponseData chatResponseData1 = new ChatResponseData();
        chatResponseData1.setName("emoji_amazed");
        ChatResponseData chatResponseData2 = new ChatResponseData();
        chatResponseData2.setName("emoji_love");
        ChatResponseData chatResponseData3 = new ChatResponseData();
        chatResponseData3.setName("emoji_query");
        ChatResponseData chatResponseData4 = new ChatResponseData();
        chatResponseData4.setName("emoji_cry");
        ChatResponseData chatResponseData5 = new ChatResponseData();
        chatResponseData5.setName("emoji_wink");
        ChatResponseData chatResponseData6 = new ChatResponseData();
        chatResponseData6.setName("emoji_yun");
        ChatResponseData chatResponseData7 = new ChatResponseData();
        chatResponseData7.setName("emoji_meng");
        ChatResponseData chatResponseData8 = new ChatResponseData();
        chatResponseData8.setName("emoji_angry");
        ChatResponseData chatResponseData9 = new ChatResponseData();
        chatResponseData9.setName("emoji_fear");
        ChatResponseData chatResponseData10 = new ChatResponseData();
        chatResponseData10.setName("emoji_happy");
        ChatResponseData chatResponseData11 = new ChatResponseData();
        chatResponseData11.setName("emoji_sleep");
        ChatResponseData chatResponseData12 = new ChatResponseData();
        chatResponseData12.setName("emoji_sweat");

        arr1.add(chatResponseData1);
        arr1.add(chatResponseData2);
        arr1.add(chatResponseData3);
        arr1.add(chatResponseData4);
        arr1.add(chatResponseData5);
        arr1.add(chatResponseData6);
        arr1.add(chatResponseData7);
        arr1.add(chatResponseData8);
        arr1.add(chatResponseData9);
        arr1.add(chatResponseData10);
        arr1.add(chatResponseData11);
        arr1.add(chatResponseData12);

        emojiNames.put(0, arr1);

        ArrayList<ChatResponseData> arr2 = new ArrayList<>();
        ChatResponseData chatResponseData13 = new ChatResponseData();
        // Page 1 labels are read from resources at first build and then stay cached, so they
        // reflect the locale in effect at that moment.
        chatResponseData13.setName(context.getResources().getString(R.string.response_1));
        ChatResponseData chatResponseData14 = new ChatResponseData();
        chatResponseData14.setName(context.getResources().getString(R.string.response_2));
        ChatResponseData chatResponseData15 = new ChatResponseData();
        chatResponseData15.setName(context.getResources().getString(R.string.response_3));
        ChatResponseData chatResponseData16 = new ChatResponseData();
        chatResponseData16.setName(context.getResources().getString(R.string.response_4));
        ChatResponseData chatResponseData17 = new ChatResponseData();
        chatResponseData17.setName(context.getResources().getString(R.string.response_5));
        ChatResponseData chatResponseData18 = new ChatResponseData();
        chatResponseData18.setName(context.getResources().getString(R.string.response_6));
        ChatResponseData chatResponseData19 = new ChatResponseData();
        chatResponseData19.setName(context.getResources().getString(R.string.response_7));

        arr2.add(chatResponseData13);
        arr2.add(chatResponseData14);
        arr2.add(chatResponseData15);
        arr2.add(chatResponseData16);
        arr2.add(chatResponseData17);
        arr2.add(chatResponseData18);
        arr2.add(chatResponseData19);


        emojiNames.put(1, arr2);

        return emojiNames;
    }

    /**
     * Static and given its context and master explicitly. It wraps the code as the expression type
     * under action "LedControl/showExpression" and submits it through TaskUtils.execute. On
     * failure it toasts the mapped error text, or a generic message when there is none.
     */
    static void sendExpression(Context context, final MasterDetail master, int emojiCode) {
        try {
            MasterExpression me = new MasterExpression();
            // The target id comes from AccountUtil.getCurrentMasterId(), not from the master
            // argument.
            me.setMainctl(AccountUtil.getCurrentMasterId());
            me.setType(emojiCode);
            JuanHttpMasterCmd mc = new JuanHttpMasterCmd();
            mc.setAction("LedControl/showExpression");
            mc.setData(me);
            TaskUtils.execute(new SendMasterCmdTask(context, new OnTaskExecuteListener() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);
                    // On success this stores the master passed in (the one read in onCreate here),
                    // not anything taken from result.
                    AccountUtil.setMasterDetail(master);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                    // When no ApiException is obtained, e is null and the generic failure message
                    // is shown.
                    ApiException e = Util.getApiException(throwable);
                    if (e != null) {
                        String text = ErrorCodeData.getErrorMsg(e.getErrorCode());
                        if (!TextUtils.isEmpty(text)) {
                            Toaster.show(text);
                        } else {
                            Toaster.show(R.string.send_exp_failed);
                        }
                    } else {
                        Toaster.show(R.string.send_exp_failed);
                    }
                }


            }), mc);
        } catch (Exception e) {
            // Only exceptions while building or submitting are caught here; request failures
            // arrive in onFailed.
            MobclickAgent.reportError(context.getApplicationContext(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopTimer in onPause, so every return to the foreground starts a fresh
        // heartbeat schedule.
        startHeartbeat();
    }

    private void startHeartbeat(){
        try {
            // Replacing the timer first means repeated resumes never leave two timers running.
            restartTimer();
            // A delay of 0 sends the first heartbeat at once, then every 20000 ms on the Timer's
            // own background thread, not the main thread.
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, 0, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void restartTimer() {
        // cancel stops future runs, purge drops the cancelled task, and nulling makes a second
        // stopTimer call do nothing.
        stopTimer();
        heartbeatTimer = new Timer();
    }

    private void stopTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Also fires for the programmatic setText("") calls in onClick and sendText, so
            // clearing the field can trigger a blink too.
            handler.sendEmptyMessage(272);

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    @Override
    public void onClick(View v) {
        try {
            switch(v.getId()){
                case R.id.tv_btn_next:
                    String text = contentEdit.getText().toString();
                    // Whitespace-only input is rejected and the field cleared; for example "   "
                    // trims to empty and only the toast appears.
                    if(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())){
                        contentEdit.setText("");
                        Toaster.show(R.string.content_can_not_null);

                    }else{
                        MobclickAgent.onEvent(this, "send_text");
                        // The text goes out untrimmed, and the animation starts immediately
                        // without waiting for the network result.
                        sendText(text);
                        playTextSendAnim();
                    }
                    break;
                case R.id.content_tts:
                    // Only the button icon resets; the panel's visibility and expressionShown stay
                    // as they were.
                    emojiButton.setImageResource(R.drawable.icon_dialog_expression_n);
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.close:
                    finish();
                    break;
                case R.id.tv_btn_emoji:
                    showEmojiPanel();
                    break;

                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),e);
        }

    }

    /**
     * Submits the text as action "VoiceServer/textToSpeech" for master's id and clears the input
     * in onPreExecute. On failure an ApiException shows its mapped message, or else its own
     * description; any other throwable shows the generic failure text.
     */
    private void sendText(final String text){
        try{
            JuanHttpMasterCmd mc = new JuanHttpMasterCmd();
            SendTTSTextData sendText = new SendTTSTextData();
            sendText.setMainctl(master.getId());
            sendText.setText(text);
            mc.setAction("VoiceServer/textToSpeech");
            mc.setData(sendText);
            TaskUtils.execute(new SendMasterCmdTask(this,new OnTaskExecuteListener(){
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    contentEdit.setText("");
                }
                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);
                    Toaster.show(R.string.send_success);
                }
                @Override
                public void onFailed(Throwable throwable) {
                    if(throwable instanceof ApiException){
                        ApiException e = (ApiException) throwable;
                        String text = ErrorCodeData.getErrorMsg(e.getErrorCode());
                        if(!TextUtils.isEmpty(text)){
                            Toaster.show(text);
                        }else{
                            Toaster.show(e.getErrorDesc());
                        }
                    }else{
                        Toaster.show(R.string.send_fail);
                    }
                    super.onFailed(throwable);
                }
            }),mc);
        }catch(Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),e);
        }

    }

    private void showEmojiPanel() {
        // Switches to pan mode and marks the panel shown, so the next Back press closes the panel
        // instead of leaving the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        emojiButton.setImageResource(R.drawable.icon_dialog_expression_p);
        ttsView.setVisibility(View.VISIBLE);
        expressionShown = true;
        Util.hideInputMethod(getApplication(), ttsView);
    }

    private void hideEmojiPanel() {
        // Restores the same soft input mode that onCreate set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        emojiButton.setImageResource(R.drawable.icon_dialog_expression_n);
        ttsView.setVisibility(View.GONE);
        expressionShown = false;
    }

    /**
     * Runs on the timer thread and sends synchronously through rpcHelper, not a task. Catching
     * every exception matters because an exception escaping a TimerTask would end the Timer and
     * stop all later heartbeats.
     */
    private void sendHeartbeat() {
        try {
            if (rpcHelper == null) {
                rpcHelper = RPCHelper.getInstance(getApplicationContext());
            }
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(master.getId());
            data.setUid(AccountUtil.getUserId());
            JuanHttpMasterCmd mc = new JuanHttpMasterCmd();
            mc.setAction("VoiceServer/closeRangeTTSHeartbeat");
            mc.setData(data);
            rpcHelper.sendMasterCmd(mc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every onPause, so leaving and returning sends an exit command followed by new
     * heartbeats. The task uses GlobalApplication.mApp as its context rather than this activity,
     * and its callbacks add nothing beyond the defaults.
     */
    private void sendExitRequest(){
        try{
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(master.getId());
            data.setUid(AccountUtil.getUserId());
            JuanHttpMasterCmd mc = new JuanHttpMasterCmd();
            mc.setAction("VoiceServer/exitCloseRangeTTS");
            mc.setData(data);
            TaskUtils.execute(new SendMasterCmdTask(GlobalApplication.mApp, new OnTaskExecuteListener() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);

                }

                @Override
                public void onFailed(Throwable throwable) {
                    super.onFailed(throwable);
                }
            }), mc);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * First stage of the send animation: ttsAnimView appears and its background tints from bluet
     * to blue over 300 ms, then shrinks to 10% × 30% over 500 ms. envelopeListener then takes
     * over, so the envelope flight starts about 800 ms after the tap.
     */
    private void playTextSendAnim(){
        try {
            ttsAnimView.setVisibility(View.VISIBLE);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.bluet), getResources().getColor(R.color.blue));
            // The layout must give this view a GradientDrawable background; any other type throws
            // ClassCastException, which the catch below reports.
            final GradientDrawable background = (GradientDrawable) ttsAnimView.getBackground();
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int i = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    background.setColor(i);
                }
            });
            colorAnimator.setDuration(300);
            colorAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ttsAnimView.animate().scaleX(0.1f).scaleY(0.3f).setDuration(500)
                            .setListener(envelopeListener)
                            .start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            colorAnimator.start();


        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Hides ttsAnimView and resets its scale to 1 so the next send starts at full size. It then
     * flies the envelope from just above the input's centre. Example: an input at (40,1200) sized
     * 600×100 with a 60×40 drawable gives a start of x = 40+300−30 = 310 and y = 1200−50−20 =
     * 1130.
     */
    private Animator.AnimatorListener envelopeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            try {
                int[] anchorLoc = new int[2];
                contentEdit.getLocationOnScreen(anchorLoc);
                int anchorLeft = anchorLoc[0];
                int anchorTop = anchorLoc[1];
                ttsAnimView.setVisibility(View.GONE);
                ttsAnimView.setScaleX(1.0f);
                ttsAnimView.setScaleY(1.0f);
                Drawable d = getResources().getDrawable(R.drawable.icon_dialog_envelope_below);
                int imgW = d.getMinimumWidth();
                int imgH = d.getMinimumHeight();
                playFlyAnim(d, anchorLeft + contentEdit.getWidth() / 2 - imgW / 2, anchorTop - contentEdit.getHeight() / 2 - imgH / 2);
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {


        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Moves animImage from the given start to a point centred over the avatar's top edge in 500
     * ms. Example: an avatar at (300,150) that is 120 wide, with animImage 60 wide, gives endX 360
     * and targets x = 330, y = 150.
     */
    private void playFlyAnim(Drawable d, int startLeft, int startTop) {
        try {
            // Cleared here as well as in onAnimationStart, so taps between start() and the first
            // frame are already blocked.
            sendAnimating = false;
            animImage.setVisibility(View.VISIBLE);
            animImage.setX(startLeft);
            animImage.setY(startTop);
            animImage.setImageDrawable(d);
            int[] anchorLoc = new int[2];
            avatarView.getLocationInWindow(anchorLoc);
            int animEndX = anchorLoc[0] + Util.getViewWidth(avatarView) / 2;
            int animEndY = anchorLoc[1];
            MLog.logd("NearTTSActivity","animEndX:"+animEndX+";animEndY:"+animEndY);
            animImage.animate().x(Math.abs(animEndX - Util.getViewWidth(animImage) / 2)).y(Math.abs(animEndY))
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            sendAnimating = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Re-enables taps, then shows the jump drawable at 160 ms and normal
                            // at 240 ms, an 80 ms frame. Posting through handler lets onDestroy
                            // drop both runnables.
                            sendAnimating = true;
                            animImage.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NearTTSActivity.this.handleNetworkState(R.drawable.avatar_dialog_dynamic_jump);
                                }
                            },160);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NearTTSActivity.this.handleNetworkState(R.drawable.avatar_dialog_dynamic_normal);
                                }
                            },240);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel must also reset the flag; otherwise sendAnimating would
                            // stay false and every later emoji tap would be ignored.
                            sendAnimating = true;
                            animImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onBackPressed() {
        // With the panel open, Back only closes it; a second Back takes the default path.
        if(expressionShown) {
            hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the heartbeat schedule before sending the exit command; onResume restarts the
        // schedule.
        stopTimer();
        sendExitRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending blink and jump runnables and messages so none of them touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
