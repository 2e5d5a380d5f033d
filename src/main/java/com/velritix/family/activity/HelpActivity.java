/*
 * Help menu screen. Taps on two entries open the usage guide and the Q&A screens, the title back
 * button finishes the screen, and a long press on the QR image offers to save it. The activity is
 * its own click listener and dispatches by view id in onClick. Saving decodes the QR drawable once
 * and writes it both to the media store and to a PNG file under the external storage directory,
 * then shows a success or failure toast. onResume records an analytics event each time the screen
 * comes to the foreground.
 */
package com.velritix.family.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.SavePicDialog;
import com.velritix.family.util.BitmapUtil;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.act_help);
			initClickListeners();
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();			
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every resume, including returns from the sub-screens, not only on the first
		// entry.
		MobclickAgent.onEvent(this,"help_enter");
	}
	private void initClickListeners() {
		this.findViewById(R.id.help_use_illustrate).setOnClickListener(this);
		this.findViewById(R.id.help_question).setOnClickListener(this);
        
		View imgWeixin = findViewById(R.id.qr_weixin);
		imgWeixin.setLongClickable(true);
        imgWeixin.setOnLongClickListener(longClickListener);
	}
	
    // 长按弹出保存二维码对话框
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            try {
                showSavePicDialog();
            } catch (Exception e) {
                MobclickAgent.reportError(getApplicationContext(), e);
            }

            // Returning false reports the long press as unhandled to the framework, even though
            // the dialog has been shown.
            return false;
        }
    };
	
    //保存微信二维码图片
    private void showSavePicDialog() {
        SavePicDialog dialog = new SavePicDialog(this);
        dialog.setCancel(null);
        dialog.setSavePic(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Bitmap bitmap=BitmapUtil.readBitMap(getApplicationContext(), R.drawable.qr_winxin);
                    // Adds one copy to the system media store; the PNG file written below is a
                    // separate second copy.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "pudding_weixin_qr.png", "drawing");
                    
                    // The path is the external storage root, then a "pudding" folder, then a fixed
                    // file name, so each save replaces the previous file.
                    String  path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"pudding"
                          +File.separator+"pudding_weixin_qr.png"; 
                    File savePicFile=new File(path);
                    // Creates the "pudding" folder when it does not exist yet, so the stream below
                    // can open the file.
                    savePicFile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(savePicFile);
                    
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    
                    Toaster.show(R.string.save_pic_success);
                    

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the steps above, whether decoding, media store insert or file
                    // write, ends here with the failure toast.
                    Toaster.show(R.string.save_pic_failed);
                }
            }
        });
        
        dialog.show();
    }

	private void initTitleBar() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.title_help);
		title.setVisibility(View.VISIBLE);

		ImageView imgBack = (ImageView) findViewById(R.id.butn_left);
		imgBack.setImageResource(R.drawable.sel_butn_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);

		// INVISIBLE hides the title background but keeps its space in the layout.
		findViewById(R.id.title_bg).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
    		case R.id.help_use_illustrate:
    			IntentUtil.startHelpUseIllustrateActivity(this);
    			break;
    		case R.id.help_question:
    			IntentUtil.startHelpQuestionActivity(this);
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

}
