/*
 * Launch screen. It sets up push, screen sizes and the base receiver, then either opens the
 * first-run guide or, after one second, routes to login, QR setup or home. In parallel, a
 * background thread walks a fixed list of animation asset names and copies each one that needs
 * copying, one at a time, chained through copy callbacks.
 */
package com.velritix.family.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.CheckAnimCpAndDlUtil;
import com.velritix.family.util.CopyFileUtil;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
	private List<String> animFiles;
	private String currentAnimFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Util.startPush(getApplicationContext());
		ViewUtil.initSize();
		
		// The asset copy below starts on both paths, including when the guide is opened and this
		// screen finishes at once.
		registerBaseReceiver();
		
		
		if(DBUtil.isSplashGuideFinish()){
	        new Handler().postDelayed(new Runnable(){
	            @Override
	            public void run() {
	                navigateNext();
	            }
	        },1000);
		}else{
			IntentUtil.startSplashGuideActivity(SplashActivity.this);
			finish();
		}
		
		loadAnimFileList();
	}

	private void loadAnimFileList(){
		animFiles = new ArrayList<String>();
		animFiles.add("hudong_dianlian_01_png");
		animFiles.add("hudong_dianlian_02_png");
		animFiles.add("hudong_dianlian_03_png");
		animFiles.add("hudong_dianlian_04_png");
		animFiles.add("hudong_nizhuan_png");
		animFiles.add("hudong_nizhuan02_png");
		animFiles.add("hudong_shanghua_png");
		animFiles.add("hudong_shunzhuan_png");
		animFiles.add("hudong_shunzhuan02_png");
		animFiles.add("hudong_tougai_png");
		animFiles.add("hudong_xiahua_png");
		animFiles.add("hudong_yougai_png");
		animFiles.add("hudong_zuogai_png");
		
		animFiles.add("rd_budaoweng_png");
		animFiles.add("rd_chuanganqi_png");
		animFiles.add("rd_jkdfdt_png");
		animFiles.add("rd_moren_png");
		animFiles.add("rd_sayhello_png");
		animFiles.add("rd_taikong_png");
		
		new Thread(){
			@Override
			public void run() {
				copyNextAnimAsset();
			}
		}.start();
	}
	
	/**
	 * Files are copied one at a time, and the next copy starts from the copy-over callback, or at
	 * once when the current file needs no copy.
	 * Each name is removed from the list before copying, so it is attempted at most once.
	 */
	private void copyNextAnimAsset(){
		if (animFiles != null && !animFiles.isEmpty()) {
			currentAnimFile = animFiles.remove(0);
			String desDir = CheckAnimCpAndDlUtil.getTargetDir(currentAnimFile);
			// When no copy is needed, the next file is handled by direct recursion on the same
			// thread; with all 19 names skipped, the depth reaches 19.
			if (CheckAnimCpAndDlUtil.checkIsNeedCope(SplashActivity.this,currentAnimFile, desDir)) {
				CopyFileUtil.copyAssets(getApplicationContext(), currentAnimFile,
						new CopyFileUtil.CopyOverCallback() {

							@Override
							public void copyover() {
								copyNextAnimAsset();
							}
						});
			} else {
				copyNextAnimAsset();
			}
		}
	}
	
	private void navigateNext(){
		try {
    	    if(AccountUtil.isLogin()){
    	    	// A logged-in account with no masters goes to the QR scan guide, with masters to
    	    	// home, and a logged-out user goes to login; this screen then finishes in every
    	    	// case.
    	    	if (AccountUtil.getMasterCount() == 0) {
    	    		IntentUtil.startGuideScanQrInfoActivity(
    	    				SplashActivity.this, 3);
    	    	} else {
    	    		IntentUtil.showHomeActivity(SplashActivity.this);
    	    	}
    	    }else{
    	    	IntentUtil.showLoginActivity(SplashActivity.this);
			}
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back is ignored so the user cannot leave the splash before it routes onward.
	 */
	@Override
    public void onBackPressed() {
        // 不允许用户返回
    }
}
