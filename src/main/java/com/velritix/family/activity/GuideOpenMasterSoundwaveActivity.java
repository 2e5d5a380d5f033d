/*
 * Shows a guide screen with a looping frame animation and a partly coloured tip, and passes the
 * init flag, Wi-Fi SSID and password it received on to the next screen when the user taps the
 * "heard the voice" button. onCreate reads the intent extras before building the views, so the
 * click listener sends the values already read. onResume starts the animation and onPause stops
 * it. The receiver registered in onCreate is unregistered in onDestroy, and any setup exception is
 * printed and reported to analytics instead of crashing the screen.
 */
package com.velritix.family.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class GuideOpenMasterSoundwaveActivity extends BaseActivity  {
	/**
	 * Stays 0 when the intent carries no EXTRA_INIT_FLAG; it is forwarded unchanged to the next
	 * screen.
	 */
	private int initFlag=0;
	private String wifiSsid;
    private String wifiPassword;
	private ImageView puddingImage;
	private AnimationDrawable soundwaveAnimation;
	private TextView tipsText;
	private Button heardVoiceButton;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			parseIntent(getIntent());
			setContentView(R.layout.act_open_master_soundwave);
			initViews();
			initTitleBar();
			
			registInvatedReceiver();			
			
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAnimation();	
	}
	
	private void parseIntent(Intent intent){
		if(intent == null){
			return;
		}
		// A missing extra leaves the flag at 0 and the SSID and password null, and these values
		// are forwarded as they are.
		initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 0);
		wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
        wifiPassword = intent.getStringExtra("EXTRA_WIFI_PWD");
	}
	
	private void initViews(){
		tipsText = (TextView) findViewById(R.id.tips_tv1);
		String is = this.getResources().getString(R.string.open_master_soudwave_tip1);
		int startIndex=0;
		int endIndex= 0;
		// The coloured range runs from index 1 up to, but not including, index 5. For a
		// ten-character tip, characters 1 to 4 are coloured. A tip of zero or one characters
		// leaves both indexes at 0, which gives an empty span.
		if(is.length()>1){
			startIndex = 1;
		}
		if(is.length()>5){
			endIndex = 5;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(is);
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.config_net_blue_color));
        builder.setSpan(span2, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipsText.setText(builder);
		heardVoiceButton = (Button)findViewById(R.id.has_heard_master_voice_reminde);
		heardVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.startSendSoundwaveConfigNetworkActivity(
						GuideOpenMasterSoundwaveActivity.this, initFlag, 
						wifiSsid, wifiPassword);
			}
		});
		
		puddingImage = (ImageView) findViewById(R.id.img_wifi_pudding);
		// The layout's image must hold an AnimationDrawable; any other drawable throws
		// ClassCastException, which the catch in onCreate reports.
		soundwaveAnimation = (AnimationDrawable) puddingImage.getDrawable();
		soundwaveAnimation.setOneShot(false);		// 循环播放动画

	}
	
	private void startAnimation(){
		// The field stays null if initViews failed before assigning it, so this check keeps
		// onResume from throwing.
		if (soundwaveAnimation != null) {
			soundwaveAnimation.start();	// 启动动画
		}
	}
	
	private void stopAnimation(){
		if (soundwaveAnimation != null) {
			soundwaveAnimation.stop();
		}
	}
	
	private void initTitleBar(){
		ImageView imgBack = (ImageView)findViewById(R.id.butn_left);
		imgBack.setImageResource(R.drawable.sel_butn_back);
    	imgBack.setVisibility(View.VISIBLE);
    	imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	TextView titleText=(TextView)findViewById(R.id.title);
    	titleText.setText(R.string.config_net_third_step);
    	
    	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here pairs with the start in onResume, so the animation only runs while the
		// screen is in the foreground.
		stopAnimation();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Balances the registInvatedReceiver call made in onCreate.
		unRegistInvatedReceiver();
		
	}

}
