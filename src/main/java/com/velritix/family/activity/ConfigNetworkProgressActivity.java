/*
 * Shows a looping connection animation while a background task asks whether the main controller
 * has joined the router, then hands the outcome to ConfigNetworkHelper. onCreate reads three
 * intent extras, builds the header and views, and starts the task with a request carrying
 * wifiFrom. On success the listener forwards wifiSsid and initFlag, and reads the controller id
 * from the response only when initFlag is 1. The animation runs only between onResume and onPause,
 * and onDestroy cancels the task and calls unRegistInvatedReceiver to pair the registration at the
 * end of onCreate.
 */
package com.velritix.family.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.model.GetConfigWifiResultReq;
import com.velritix.family.model.GetConfigWifiResultRsp;
import com.velritix.family.task.GetWifiConfigResultTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 等待主控连接路由器结果
 */
public class ConfigNetworkProgressActivity extends BaseActivity{
    private final String tag = ConfigNetworkProgressActivity.class.getSimpleName();
    
    /**
     * Kept so onDestroy can cancel the running task; it is nulled after cancelling, so a second
     * cancelConfigTask call does nothing.
     */
    private GetWifiConfigResultTask configTask;
    
    /**
     * Defaults to 0 when the extra is absent; the value 1 makes the success branch extract the
     * controller id, and the flag is passed to the helper on both success and failure.
     */
    private int initFlag;
    private String wifiFrom;
    private String wifiSsid;
    
    private AnimationDrawable connectAnimation;
    private TextView bottomTipsView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Extras must be read before startConfigTask, because the request uses wifiFrom and
            // the listener later reads initFlag and wifiSsid.
            readIntentExtras(getIntent());
            
            setContentView(R.layout.act_config_network_progress);
            
            initHeader();
            
            initViews();
            
            startConfigTask();

            registInvatedReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup exception is printed and sent to analytics instead of crashing, and the
            // steps after the throwing one are skipped.
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }
    
    private void readIntentExtras(Intent i) {
        // With a null intent the fields keep their defaults: initFlag 0 and both strings null.
        if(i != null) {
            initFlag = i.getIntExtra("EXTRA_INIT_FLAG", 0);
            wifiFrom = i.getStringExtra("EXTRA_WIFI_FROM");
            wifiSsid = i.getStringExtra("EXTRA_WIFI_SSID");
        }
    }
    
    private void initViews() {
        ImageView connectView = (ImageView)findViewById(R.id.connect);
        // The cast requires the connect ImageView's drawable to be an AnimationDrawable; with
        // one-shot off it loops until onPause stops it.
        connectAnimation = (AnimationDrawable)connectView.getDrawable();
        connectAnimation.setOneShot(false);
        
        bottomTipsView = (TextView)findViewById(R.id.tips_bottom_tv2);
        // The underlined bottom tip works like a link that closes the screen, the same as the back
        // button.
        Util.textUnderLine(bottomTipsView);
        bottomTipsView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initHeader() {
        // 左按钮
        ImageView leftBut = (ImageView) findViewById(R.id.butn_left);
        leftBut.setImageResource(R.drawable.sel_butn_back);
        leftBut.setVisibility(View.VISIBLE);
        leftBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 标题
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.config_net_fifth_step);
    }
    
    private void startConfigTask() {
        try {
            GetConfigWifiResultReq req = new GetConfigWifiResultReq();
            req.setFrom(wifiFrom);
            
            configTask = new GetWifiConfigResultTask(getApplicationContext(), new OnTaskExecuteListener(){
    
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }
    
                @Override
                public void onSucceed(Object result) {
                    super.onSucceed(result);
                    MobclickAgent.onEvent(ConfigNetworkProgressActivity.this, "sound_config_suc");
                    // 返回主控ID
                    String mainctlId = null;
                    // The response is cast to GetConfigWifiResultRsp only when initFlag is 1; for
                    // any other flag a null controller id is passed on.
                    if(initFlag ==  1) mainctlId = ((GetConfigWifiResultRsp) result).getData().getMainctl();
                    
                    ConfigNetworkHelper.getInstance().configNetworkSucceed(ConfigNetworkProgressActivity.this, mainctlId, wifiSsid, initFlag);
                }
    
                @Override
                public void onFailed(Throwable error) {
                    super.onFailed(error);
                    MobclickAgent.onEvent(ConfigNetworkProgressActivity.this, "sound_config_fail");
                    
                    // 配网失败
                    ConfigNetworkHelper.getInstance().showNotifyDialog(ConfigNetworkProgressActivity.this, initFlag, 
                            getString(R.string.master_config_fail), "", R.anim.fail, "", "", false, false);
                }
    
                @Override
                public void onCancelled() {
                    super.onCancelled();
                }
    
            });
            TaskUtils.execute(configTask, req);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }
    
    private void cancelConfigTask() {
        if(configTask != null) {
            configTask.cancel();
            configTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers an onCreate that threw before initViews assigned the animation.
        if(connectAnimation != null) connectAnimation.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if(connectAnimation != null) connectAnimation.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Cancels the task started in onCreate and drops the reference before the receiver is
        // unregistered.
        cancelConfigTask();
        
        unRegistInvatedReceiver();
    }
    
}
