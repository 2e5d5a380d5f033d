/*
 * Records a voice clip, lets the user replay it, and uploads it on confirm. The dialog starts in
 * record mode, with the close button and record button visible. When VoiceRecordButton reports a
 * finished file, the dialog switches to review mode: the play button and the cancel and confirm
 * bar replace the record button. recordPath is the state the play, confirm, upload and dismiss
 * paths share. Every exit goes through animateDismiss, which stops playback and deletes the local
 * file. Upload runs as a task with a ProgressView shown while it works.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.model.UploadRecordeVoiceRsp;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.UploadRecordVoiceTask;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.velritix.family.voice.AudioManager;
import com.velritix.family.voice.MediaManager;
import com.velritix.family.voice.view.VoiceRecordButton;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class RecordeVoiceDialog extends BaseDialog{

	View windowView;
	View layoutView;
	View topView;
	View bottomButtonsView;
	private TextView tipText;
	private VoiceRecordButton recordButton;
	private Button playButton;
	private ImageView closeButton;
	private TextView cancelButton;
	private TextView confirmButton;

	private String recordPath;
	private boolean playing = false;
	
	DialogInterface.OnClickListener cancelListener;
	boolean dismissing = false;
	public RecordeVoiceDialog(Context context) {
		super(context);
		// mContext is the inherited field used for analytics events and for the upload task and
		// its progress dialog.
		mContext = context;
	}

	@Override
	public int getContentResourceId() {
		return R.layout.dialog_recorde_voice;
	}

	@Override
	public void show() {
		super.show();
		// The analytics event is logged only after super.show, so it fires only when the dialog is
		// actually shown.
		MobclickAgent.onEvent(mContext, "record_enter");
	}

	@Override
	public void initViews() {
		windowView = findViewById(R.id.window);
		layoutView= findViewById(R.id.layout);
		topView = findViewById(R.id.top);
		bottomButtonsView = findViewById(R.id.layout_bottom_btn);
		// The panel slides in from one window height above and overshoots slightly into place over
		// 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", - AppConfig.WINDOW_HEIGHT, 0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.setDuration(500);
		animator.start();
		tipText = (TextView) findViewById(R.id.recorde_voice_tip);
		recordButton = (VoiceRecordButton) findViewById(R.id.recordButton);
		recordButton.setUpdateVoiceRecorderTipListener(new VoiceRecordButton.UpdateVoiceRecorderTipListener() {
			@Override
			public void onUpdate(String tip) {
				// VoiceRecordButton pushes its status text here, so the tip line follows the
				// recorder while recording.
				tipText.setText(tip);
			}
		});
		recordButton.setAudioFinishRecorderListener(new VoiceRecordButton.AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				MLog.logi("RecordeVoiceDialog","recorder voice seconds:" + seconds+ "   filePath:"+filePath);
				// A new recording resets the play toggle, and its path replaces recordPath for the
				// play, confirm and delete paths.
				playing = false;
				recordPath = filePath;
				topView.setBackgroundResource(R.drawable.bg_dialog_top);
				closeButton.setVisibility(View.GONE);
				bottomButtonsView.setVisibility(View.VISIBLE);
				// The bottom bar was GONE and has no laid-out height, so it is measured
				// unconstrained to find how far to slide it. For example, a measured 120 px bar
				// animates from -120 to 0.
				int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
				bottomButtonsView.measure(w, h);
				int height =bottomButtonsView.getMeasuredHeight();
				ObjectAnimator animator = ObjectAnimator.ofFloat(bottomButtonsView, "translationY", -height, 0);
				animator.setDuration(500);
				animator.start();
				recordButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				tipText.setText(R.string.click_for_play);
				playButton.setBackgroundResource(R.drawable.btn_voice_recorde_play);
			}
		});

		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateDismiss(3);
			}
		});
		playButton = (Button) findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// playing toggles between pause and play. A completed playback clears it in the
				// completion callback, so the next tap starts playback again.
				if(playing) {
					tipText.setText(R.string.click_for_play);
					playButton.setBackgroundResource(R.drawable.btn_voice_recorde_play);
					MediaManager.pause();
					playing = false;
				}else {
					playing = true;
					tipText.setText(R.string.click_for_pause);
					playButton.setBackgroundResource(R.drawable.btn_voice_recorde_pause);
					MediaManager.playSound(recordPath,new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							MLog.logi("RecordeVoiceDialog","play recorder voice completed....");
							tipText.setText(R.string.click_for_play);
							playButton.setBackgroundResource(R.drawable.btn_voice_recorde_play);
							playing = false;
						}
					});
					MobclickAgent.onEvent(mContext, "remind_replay");

				}

			}
		});

		cancelButton = (TextView) findViewById(R.id.cancel);
		confirmButton = (TextView) findViewById(R.id.conform);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				animateDismiss(3);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "remind_send");
				// Confirm does nothing until a recording exists; uploadRecording repeats the check
				// and shows a toast for the empty case.
				if (!Util.isEmpty(recordPath)) {
					uploadRecording();
				}
			}
		});

		// These lines set the initial record-mode state that onFinished later switches to review
		// mode.
		closeButton.setVisibility(View.VISIBLE);
		bottomButtonsView.setVisibility(View.GONE);
		topView.setBackgroundResource(R.drawable.bg_dialog);
		recordButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);

	}


	
	@Override
	public void onBackPressed() {
		animateDismiss(3);
	}

	// Stops playback and deletes the recorded file before animating the dialog away
	private void animateDismiss(final int which){
		// These two steps run on every call, even while a dismissal is already animating, so the
		// file is deleted and recordPath cleared at most once because deleteRecordFile nulls the
		// path.
		MediaManager.pause();
		deleteRecordFile();
		if(!dismissing){
			dismissing = true;
			ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
			animator.setInterpolator(new AnticipateInterpolator(1));
			animator.setDuration(500);
			animator.start();
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					dismiss();
					// which 2 always reports BUTTON_NEGATIVE; the 3 used by this class reports it
					// only when mDismissIsCancel is set.
					if(which == 2){
						if(cancelListener != null){
							cancelListener.onClick(RecordeVoiceDialog.this, DialogInterface.BUTTON_NEGATIVE);
						}
					}else if(mDismissIsCancel){
						if(cancelListener != null){
							cancelListener.onClick(RecordeVoiceDialog.this, DialogInterface.BUTTON_NEGATIVE);
						}
					}
					
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}
	
	public void setCancel(DialogInterface.OnClickListener cancelListener){
		this.cancelListener = cancelListener;
	}

	@Override
	public boolean isDismissIsCancel() {
		return mDismissIsCancel;
	}

	@Override
	public void setDismissIsCancel(boolean mDismissIsCancel) {
		this.mDismissIsCancel = mDismissIsCancel;
	}

	private void uploadRecording() {
		MediaManager.pause();
		// Guards against a path already cleared by deleteRecordFile.
		if(TextUtils.isEmpty(recordPath)){
			Toaster.show(R.string.voice_deleted);
			return;
		}
		TaskUtils.execute(new UploadRecordVoiceTask(mContext, new OnTaskExecuteListener() {
			// One progress dialog is created per upload listener. It is shown in onPreExecute and
			// hidden on both the success and failure paths.
			ProgressView progressView = new ProgressView(mContext,R.string.voice_uploading);
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				progressView.show();
			}
			@Override
			public void onSucceed(Object result) {
				super.onSucceed(result);
				try{
					UploadRecordeVoiceRsp rsp = (UploadRecordeVoiceRsp) result;
					// The upload counts as successful only when the response carries data with a
					// positive id. A null response, null data, id 0 or a cast failure all go to
					// onFailed.
					if(rsp != null && rsp.getData()!= null && rsp.getData().getId() > 0){
						// Dismissing also deletes the local recording, which happens here after
						// the upload has finished, whether it succeeded or failed.
						animateDismiss(3);
						progressView.hide();
						Toaster.show(R.string.voice_upload_suc);
					}else{
						onFailed(null);
					}
				}catch(Exception e){
					e.printStackTrace();
					onFailed(null);
				}
			}
			@Override
			public void onFailed(Throwable error) {
				super.onFailed(error);
				animateDismiss(3);
				progressView.hide();
				Toaster.show(R.string.voice_upload_fail);
			}
		}), new String[]{recordPath});
	}
	private void deleteRecordFile(){
		// The path is nulled after deletion, so repeated calls do nothing and later play or upload
		// attempts see no recording.
		if(!Util.isEmpty(recordPath)){
			AudioManager.getInstance().deleteRecordeVoiceFile(recordPath);
			recordPath = null;
		}
	}
}
