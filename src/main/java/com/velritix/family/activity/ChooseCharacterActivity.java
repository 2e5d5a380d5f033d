/*
 * Lets the user pick one of two chat modes for the current master, normal (chat level 0) or the
 * other mode (level 10), and save the choice to the server. initViews reads the master's stored
 * level to preselect a mode. onClick handles selection, the agreement checkbox, the disclaimer
 * link and navigation, and the confirm button routes through changeChatLevel. The normalMode field
 * links the on-screen highlight to the level that is saved. A successful save updates the cached
 * master detail and broadcasts a settings update, and goBack uses the "EXTRA_INIT_FLAG" extra to
 * choose between finishing and opening the home screen.
 */
package com.velritix.family.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.CustomDialog;
import com.velritix.family.model.MasterCharacter;
import com.velritix.family.model.SetLevelReq;
import com.velritix.family.model.data.ErrorCodeData;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SetLevelTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseCharacterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled on the first call to getCharacters with the two modes.
	 */
	private List<MasterCharacter> characters;

	private View confirmButton;
	private ImageView checkStateView;
	
	private MasterDetail masterDetail;
	/**
	 * Read from "EXTRA_INIT_FLAG"; 1 makes goBack open the home activity instead of just
	 * finishing.
	 */
	private int initFlag;
	/**
	 * Toggled by tapping layout_declare; confirm is refused while this is false.
	 */
	private boolean agreed = true;// 默认同意协议
	/**
	 * true means level 0 is selected, false means level 10.
	 */
	private boolean normalMode = true;
	private ImageView normalImage;
	private ImageView crazyImage;
	private View normalCheckFlag;
	private View crazyCheckFlag;
	private View normalNameLayout;
	private View crazyNameLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.act_choose_character);
			initFlag = getIntent().getIntExtra("EXTRA_INIT_FLAG", 0);
			initViews();
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

	private void initViews() {
		View titleTxt = (View) findViewById(R.id.caidai);
		confirmButton = (View) findViewById(R.id.sure);
		checkStateView = (ImageView) findViewById(R.id.check_state);
		normalImage = (ImageView) findViewById(R.id.nomal_img);
		crazyImage = (ImageView) findViewById(R.id.crazy_img);
		normalCheckFlag = (View) findViewById(R.id.check_nomal_flag);
		crazyCheckFlag = (View) findViewById(R.id.check_crazy_flag);
		normalNameLayout = (View) findViewById(R.id.layout_nomal_name);
		crazyNameLayout = (View) findViewById(R.id.layout_crazy_name);
		TextView disclaimer = (TextView) findViewById(R.id.declare);
		disclaimer.setOnClickListener(this);
		Util.textUnderLine(disclaimer);
		View disclaimerTip = (View) findViewById(R.id.layout_declare);
		disclaimerTip.setOnClickListener(this);

		View normal = (View) findViewById(R.id.character_nomal);
		normal.setOnClickListener(this);
		View crazy = (View) findViewById(R.id.character_crazy);
		crazy.setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		animateTranslationY(titleTxt,
				getResources().getDimension(R.dimen.caidai_anim_distence));
		//get master detail
		masterDetail = AccountUtil.getCurrentMaster();
		// Any stored level other than 0 or 10 keeps the default true, so the normal mode is
		// preselected.
		if(10 == masterDetail.getChatLevel()){
			normalMode = false;
		} else if (masterDetail.getChatLevel() == 0){
			normalMode = true;
		}
		// isForce is true so the highlight is drawn even though normalMode already equals the
		// value passed.
		updateSelection(normalMode, true);
	}

	private void animateTranslationY(View titleTxt, float dimension) {
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(titleTxt, "translationY",
				dimension);
		// The view moves to the given offset from its layout position over 2000 ms.
		long startTime = 2000;
		anim1.setDuration(startTime);
		anim1.start();
	}

	/**
	 * Built once and then reused; the list holds the level 0 entry followed by the level 10 entry.
	 */
	public List<MasterCharacter> getCharacters() {
		if (characters == null) {
			characters = buildCharacters();
		}
		return characters;
	}

	private List<MasterCharacter> buildCharacters() {
		characters = new ArrayList<MasterCharacter>();
		// 正经
		MasterCharacter normal = new MasterCharacter();
		normal.setName("正经");
		normal.setLevel(0);
		normal.setAvatarResId(R.drawable.sel_master_character_nomal);
		characters.add(normal);
		// 逗比
		MasterCharacter funny = new MasterCharacter();
		funny.setName("逗比");
		funny.setLevel(10);
		funny.setAvatarResId(R.drawable.sel_master_character_doubi);
		characters.add(funny);

		return characters;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.character_nomal:
				updateSelection(true, false);
				break;
			case R.id.character_crazy:
				updateSelection(false, false);
				break;
			case R.id.sure:
				// An unchecked agreement blocks saving and only shows a toast.
				if(!agreed){ //如果没有勾选协议
					Toaster.show(R.string.must_agreement);
					break;
				}
				// Normal mode saves without asking; the other mode first shows a confirm dialog,
				// and cancel does nothing.
				if(normalMode){ //勾选正经模式
					changeChatLevel(normalMode);
					return;
				}
				//show alert
				CustomDialog dlg = new CustomDialog(this);
				dlg.setTitle(R.string.title_notify);
				dlg.setMessage(R.string.crazy_tip);
				dlg.setCancel(R.string.butn_cancel, null);
				dlg.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads normalMode when tapped; the dialog is only shown while it is
						// false.
						changeChatLevel(normalMode);
					}
				});
				dlg.show();
				break;
			case R.id.layout_declare:
				// The image is set before the flip, so it shows the state that agreed holds after
				// this tap.
				if (agreed) {
					checkStateView
							.setImageResource(R.drawable.icon_login_declare_unselected);
				} else {
					checkStateView
							.setImageResource(R.drawable.icon_login_declare_selected);
				}
				agreed = !agreed;
				break;
			case R.id.declare:
				// 302 opens the disclaimer page in AgreementActivity.
				IntentUtil.showAgreementActivity(this, 302);
				break;
			case R.id.back:
				goBack();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}
	}

	/**
	 * Restyles only when the requested mode differs from normalMode or isForce is set. The
	 * selected avatar is scaled to 1.1 and the other to 1, its check flag is shown and the name
	 * backgrounds are swapped, then the mode is recorded.
	 */
	private void updateSelection(boolean isNormal, boolean isForce) {
		if(this.normalMode != isNormal || isForce){
			if(isNormal){
				normalImage.setScaleX(1.1f);
				normalImage.setScaleY(1.1f);
				crazyImage.setScaleX(1f);
				crazyImage.setScaleY(1f);
				normalCheckFlag.setVisibility(View.VISIBLE);
				crazyCheckFlag.setVisibility(View.GONE);
				normalNameLayout.setBackgroundResource(R.drawable.bg_normal_selected);
				crazyNameLayout.setBackgroundResource(R.drawable.bg_unselected);
			} else {
				normalImage.setScaleX(1f);
				normalImage.setScaleY(1f);
				crazyImage.setScaleX(1.1f);
				crazyImage.setScaleY(1.1f);
				normalCheckFlag.setVisibility(View.GONE);
				crazyCheckFlag.setVisibility(View.VISIBLE);
				normalNameLayout.setBackgroundResource(R.drawable.bg_unselected);
				crazyNameLayout.setBackgroundResource(R.drawable.bg_doubi_selected);
			}
			normalMode = isNormal;
		}
	}

	private void changeChatLevel(boolean isNormal) {
		final int chatLevel;
		if(isNormal){
			chatLevel = 0;
		} else {
			chatLevel = 10;
		}
		// If the level is already stored, no request is sent and the screen closes; for example,
		// choosing normal when the master is already at 0.
		if(chatLevel == masterDetail.getChatLevel()){
			finishSetup(); //和当前模式一致直接退出设置界面
		} else {
			SetLevelReq req = new SetLevelReq();
			req.setLevel(chatLevel);
			TaskUtils.execute(new SetLevelTask(getApplicationContext(),
					new OnTaskExecuteListener() {
						@Override
						public void onSucceed(Object data) {
							super.onSucceed(data);
							// The highlight is set to match the saved level.
							if(chatLevel == 0){
								updateSelection(true, false);
							} else if(chatLevel == 10){
								updateSelection(false, false);
							}
							Toaster.show(R.string.update_success);
							// The cached master detail changes only after the server accepts the
							// level, and then other parts of the app are notified.
							masterDetail.setChatLevel(chatLevel);
							AccountUtil.setMasterDetail(masterDetail);
							// 通知数据修改
							IntentUtil.sendReceiverUpdateSetting();
							finishSetup();
						}
	
						@Override
						public void onFailed(Throwable error) {
							super.onFailed(error);
							// The screen closes before the error toast. The toast prefers text
							// mapped from the error code, falls back to the server's description,
							// and uses a generic failure string when the error is not an
							// ApiException.
							finishSetup();
							ApiException ex = Util.getApiException(error);
							if (ex != null) {
								String message = ErrorCodeData
										.getErrorMsg(ex
												.getErrorCode());
								if (TextUtils.isEmpty(message)) {
									Toaster.show(ex.getErrorDesc());
								} else {
									Toaster.show(message);
								}
							} else {
								Toaster.show(R.string.update_failed);
							}
						}
			}), req);
		}
	}

	private void finishSetup(){
		goBack();
	}
	
	private void goBack(){
		// initFlag 1 goes to the home screen; any other value just finishes.
		if (initFlag == 1) {
			IntentUtil.showHomeActivity(this);
		} else {
			finish();
		}

	}
	
	@Override
	public void onBackPressed() {
		// Runs the default back handling and then goBack as well.
		super.onBackPressed();
		goBack();
	}
}
