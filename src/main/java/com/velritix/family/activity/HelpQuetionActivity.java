/*
 * Q&A screen made of collapsible sections. Each section has a clickable header, an arrow view and
 * a content view. Tapping a header flips that section between shown and hidden and rotates its
 * arrow. Every section has its own boolean, which starts true, and its own toggle method.
 * initViews calls the toggle once for each section except the how-QA one, so that section stays as
 * the layout defines it and the rest start collapsed. Collapsing rotates the arrow from 0 to 180
 * degrees and sets the content to GONE. Expanding rotates it from 180 to 360 degrees and makes the
 * content visible. A missing arrow or content view makes the toggle skip the views, but it still
 * flips the flag.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 问题解答页面,包含多个问题
 */
public class HelpQuetionActivity extends BaseActivity implements View.OnClickListener {

	/** 回答详细内容区 */
	private View howQaContent;
	
	private View howStopContent;

	private View howConnectWifiContent;

	private View videoBadContent;

	//判断区域是否被展开
	private boolean qaExpanded = true;

	private boolean stopExpanded = true;

	private boolean cameraVersionExpanded = true;

	private boolean connectWifiExpanded = true;

	private boolean ledLocationExpanded = true;

	private boolean tutkErrorExpanded = true;

	private boolean notifyNotWarnExpanded = true;

	private boolean videoBadExpanded = true;

	private boolean qaSwitchToOpen = true;

	/** 箭头图标 */
	private View howQaArrow;
	private View videoBadArrow;
	private View howStopArrow;
	private View howConnectWifiArrow;
	private View whatSensorArrow;
	private View whatSensorContent;
	private View configSensorArrow;
	private View configSensorContent;
	private View sensorNoAlarmArrow;
	private View sensorNoAlarmContent;
	private View alwaysPrintscreenArrow;
	private View alwaysPrintscreenContent;
	private View ledBoArrow;
	private View ledBoContent;
	private View cannotWakeArrow;

	/**
	 * These start true, like the others, so the single toggle call in initViews collapses their
	 * sections.
	 */
	private boolean whatSensorExpanded = true;
	private boolean configSensorExpanded = true;
	private boolean sensorNoAlarmExpanded = true;
	private boolean alwaysPrintscreenExpanded = true;
	private boolean ledBoExpanded = true;
	private boolean cannotWakeExpanded = true;
	private View cannotWakeContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.act_help_question);
			initViews();
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();            
        	MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this,"help_qa");
	}

	private void initViews() {
		this.findViewById(R.id.help_how_qa).setOnClickListener(this);
		this.findViewById(R.id.help_how_stop).setOnClickListener(this);
		this.findViewById(R.id.help_video_bad).setOnClickListener(this);
		this.findViewById(R.id.help_what_sensor).setOnClickListener(this);
		this.findViewById(R.id.help_config_sensor).setOnClickListener(this);
		this.findViewById(R.id.help_sensor_no_alarm).setOnClickListener(this);
		this.findViewById(R.id.help_always_printscreen).setOnClickListener(this);
		this.findViewById(R.id.help_cannot_connect_wifi).setOnClickListener(this);
		this.findViewById(R.id.help_led_bo).setOnClickListener(this);
		this.findViewById(R.id.help_cannot_wake).setOnClickListener(this);

		howQaContent = this.findViewById(R.id.help_how_qa_content);
		this.howQaArrow = this.findViewById(R.id.help_how_qa_arrow);
		this.howStopArrow = this.findViewById(R.id.help_how_stop_arrow);
		howStopContent = this.findViewById(R.id.help_how_stop_content);
		videoBadArrow = this.findViewById(R.id.help_video_bad_arrow);
		videoBadContent = this.findViewById(R.id.help_video_bad_content);

		whatSensorArrow = this.findViewById(R.id.help_what_sensor_arrow);
		whatSensorContent = this.findViewById(R.id.help_what_sensor_content);
		configSensorArrow = this.findViewById(R.id.help_config_sensor_arrow);
		configSensorContent = this.findViewById(R.id.help_config_sensor_content);
		sensorNoAlarmArrow = this.findViewById(R.id.help_sensor_no_alarm_arrow);
		sensorNoAlarmContent = this.findViewById(R.id.help_sensor_no_alarm_content);
		alwaysPrintscreenArrow = this.findViewById(R.id.help_always_printscreen_arrow);
		alwaysPrintscreenContent = this.findViewById(R.id.help_always_printscreen_content);

		howConnectWifiArrow = this.findViewById(R.id.help_cannot_connect_wifi_arrow);
		howConnectWifiContent = this.findViewById(R.id.help_cannot_connect_wifi_content);

		ledBoArrow = this.findViewById(R.id.help_led_bo_arrow);
		ledBoContent = this.findViewById(R.id.help_led_bo_content);
		cannotWakeArrow = this.findViewById(R.id.help_cannot_wake_arrow);
		cannotWakeContent = this.findViewById(R.id.help_cannot_wake_content);

		// Nine of the ten clickable sections are collapsed at startup; the how-QA section is not
		// toggled here, so its flag stays true.
		toggleHowStop();
		toggleVideoBad();
		toggleWhatSensor();
		toggleConfigSensor();
		toggleSensorNoAlarm();
		toggleAlwaysPrintscreen();
		toggleConnectWifi();
		toggleLedBo();
		toggleCannotWake();
	}

	private void initTitleBar() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.title_help_question);
		title.setVisibility(View.VISIBLE);

		ImageView imgBack = (ImageView) findViewById(R.id.butn_left);
		imgBack.setImageResource(R.drawable.sel_butn_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);

		findViewById(R.id.title_bg).setVisibility(View.INVISIBLE);
	}

	/**
	 * Each toggle follows the same pattern. The flag flips after the section's views are updated,
	 * and it flips even when collapseSection or expandSection returned early because a view was
	 * null.
	 */
	private void toggleHowQa() {
		try {
			if (qaExpanded) {
				collapseSection(howQaArrow, howQaContent);
				qaExpanded = false;
			} else {
				expandSection(howQaArrow, howQaContent);
				qaExpanded = true;
			}
		} catch (Exception e) {
        	MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void toggleHowStop() {
		try {
			if (stopExpanded) {
				collapseSection(howStopArrow, howStopContent);
				stopExpanded = false;
			} else {
				expandSection(howStopArrow, howStopContent);
				stopExpanded = true;
			}
		} catch (Exception e) {
        	MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void toggleConnectWifi() {
		try {
			if (connectWifiExpanded) {
				collapseSection(howConnectWifiArrow, howConnectWifiContent);
				connectWifiExpanded = false;
			} else {
				expandSection(howConnectWifiArrow, howConnectWifiContent);
				connectWifiExpanded = true;
			}
		} catch (Exception e) {
        	MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * This toggle and the ones below have no try of their own. An exception reaches the catch in
	 * onClick, or at startup the catch in onCreate, which then skips initTitleBar.
	 */
	private void toggleVideoBad() {
		if (videoBadExpanded) {
			collapseSection(videoBadArrow, videoBadContent);
			videoBadExpanded = false;
		} else {
			expandSection(videoBadArrow, videoBadContent);
			videoBadExpanded = true;
		}
	}

	private void toggleWhatSensor(){
		if (whatSensorExpanded) {
			collapseSection(whatSensorArrow, whatSensorContent);
			whatSensorExpanded = false;
		} else {
			expandSection(whatSensorArrow, whatSensorContent);
			whatSensorExpanded = true;
		}
	}

	private void toggleConfigSensor(){
		if (configSensorExpanded) {
			collapseSection(configSensorArrow, configSensorContent);
			configSensorExpanded = false;
		} else {
			expandSection(configSensorArrow, configSensorContent);
			configSensorExpanded = true;
		}
	}

	private void toggleSensorNoAlarm(){
		if (sensorNoAlarmExpanded) {
			collapseSection(sensorNoAlarmArrow, sensorNoAlarmContent);
			sensorNoAlarmExpanded = false;
		} else {
			expandSection(sensorNoAlarmArrow, sensorNoAlarmContent);
			sensorNoAlarmExpanded = true;
		}
	}

	private void toggleAlwaysPrintscreen(){
		if (alwaysPrintscreenExpanded) {
			collapseSection(alwaysPrintscreenArrow, alwaysPrintscreenContent);
			alwaysPrintscreenExpanded = false;
		} else {
			expandSection(alwaysPrintscreenArrow, alwaysPrintscreenContent);
			alwaysPrintscreenExpanded = true;
		}
	}

	private void toggleLedBo(){
		if (ledBoExpanded) {
			collapseSection(ledBoArrow, ledBoContent);
			ledBoExpanded = false;
		} else {
			expandSection(ledBoArrow, ledBoContent);
			ledBoExpanded = true;
		}
	}

	private void toggleCannotWake(){
		if (cannotWakeExpanded) {
			collapseSection(cannotWakeArrow, cannotWakeContent);
			cannotWakeExpanded = false;
		} else {
			expandSection(cannotWakeArrow, cannotWakeContent);
			cannotWakeExpanded = true;
		}
	}

	/**
	 * Each header id maps to its own toggle; the back button finishes the screen, and any other id
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.help_how_qa:
				toggleHowQa();
				break;
			case R.id.help_how_stop:
				toggleHowStop();
				break;
			case R.id.help_cannot_connect_wifi:
				toggleConnectWifi();
				break;
			case R.id.help_video_bad:
				toggleVideoBad();
				break;
			case R.id.help_what_sensor:
				toggleWhatSensor();
				break;
			case R.id.help_config_sensor:
				toggleConfigSensor();
				break;
			case R.id.help_sensor_no_alarm:
				toggleSensorNoAlarm();
				break;
			case R.id.help_always_printscreen:
				toggleAlwaysPrintscreen();
				break;
			case R.id.help_led_bo:
				toggleLedBo();
				break;
			case R.id.help_cannot_wake:
				toggleCannotWake();
				break;
            case R.id.butn_left:
                this.finish();
                break;
            default:
                break;
			}
		} catch (Exception e) {
        	MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * GONE removes the content from the layout, so the sections below move up instead of leaving a
	 * gap.
	 */
	private void hideView(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	private void showView(View v) {
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rotating from 180 to 360 degrees finishes at an angle equal to 0, so the arrow points its
	 * original way again after the turn.
	 */
	private void expandSection(View arrow, View content) {
		if (arrow == null || content == null) {
			return;
		}

		rotateView(arrow, 180, 360);
		showView(content);
	}

	private void collapseSection(View arrow, View content) {
		if (arrow == null || content == null) {
			return;
		}
        
		// Rotating from 0 to 180 degrees flips the arrow, and the fill-after setting keeps it
		// flipped while the section stays collapsed.
		rotateView(arrow, 0, 180);
		hideView(content);
	}

	private void rotateView(View v, float start, float end) {
		if (null == v) {
			return;
		}

		startRotation(v, start, end);
	}

	/**
	 * An exception while starting the animation is only printed, so the content change and the
	 * flag flip in the caller still happen.
	 */
	private void startRotation(View v, float start, float end) {
		try {
			v.startAnimation(createRotateAnimation(start, end));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Animation createRotateAnimation(float start, float end) {
		// The two 0.5 values relative to the view put the pivot at the arrow's centre, so it spins
		// in place.
		RotateAnimation clickAnima = new RotateAnimation(start, end,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		clickAnima.setStartOffset(0);
		// Each turn lasts 300 ms and slows down towards the end.
		clickAnima.setDuration(300);
		// Without fill-after the arrow would snap back to its pre-animation angle when the
		// animation ends.
		clickAnima.setFillAfter(true);
		clickAnima.setInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator);
		return clickAnima;
	}

}
