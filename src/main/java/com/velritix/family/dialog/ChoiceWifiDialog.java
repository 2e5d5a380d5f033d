/*
 * Lists deduplicated Wi‑Fi scan results as tappable rows, highlights the row whose SSID equals
 * targetSsid, and offers confirm and cancel buttons. Highlighting a row stores its ScanResult in
 * checkedResult, which callers read through getCheckedWifiScanResult. Confirm, cancel, the back
 * key and a tap on the backdrop all close the dialog through dismissWithAnimation. Its code picks
 * which listener runs after the slide-out, and the dismissing flag lets only the first request
 * act.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.Util;

import java.util.List;

/**
 * 
 * 选择wifi的对话框
 */
@SuppressLint("NewApi") public class ChoiceWifiDialog extends BaseDialog
{
	
	private View windowView;
	
	private View layoutView;
	
	private LinearLayout wifiListContainer;
	
	private Button confirmButton;
	
	private Button cancelButton;
	
	boolean dismissing = false;
	
	DialogInterface.OnClickListener confirmListener;
	
	DialogInterface.OnClickListener cancelListener;
	
	private List<ScanResult> scanResults;
	
	private ScanResult checkedResult;
	
	private String targetSsid;
	
	public ChoiceWifiDialog(Context context, List<ScanResult> results, String targetSsid)
	{
		super(context);
		this.targetSsid = targetSsid;
		// The dialog works only on the deduplicated copy, so each row comes from this list.
		scanResults = Util.removeDuplicate(results);
	}

	@Override
	public int getContentResourceId()
	{
		return R.layout.dialog_choice_wifi;
	}

	@Override
	public void initViews()
	{
		windowView = findViewById(R.id.window);
		layoutView = findViewById(R.id.layout);
		wifiListContainer = (LinearLayout)findViewById(R.id.layout_wifis);
		
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton = (Button)findViewById(R.id.cancel);
		
		// Listeners can be set before the buttons exist, when they are only stored. Applying them
		// again here wires the buttons once the layout is inflated.
		setConfirm(confirmListener);
		setCancel(cancelListener);
		
		windowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A backdrop tap calls the cancel listener right away, not after the animation.
				// Code 3 keeps it from being called a second time.
				if (dismissing)
					return;
				
				dismissWithAnimation(3);
				
				if(cancelListener != null)
				{
					cancelListener.onClick(ChoiceWifiDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		
		layoutView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		populateWifiList();
		
		// Slides the panel in from one window height above, with a slight overshoot.
		ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(layoutView, "translationY", new float[]{ -AppConfig.WINDOW_HEIGHT, 0f });
        layoutAnimator.setInterpolator(new OvershootInterpolator(1f));
        layoutAnimator.setDuration(500);
        layoutAnimator.start();
	}
	
	/**
	 * 
	 * 填充wifi列表
	 *
	 */
	private void populateWifiList()
	{
		try
		{
			// A null or empty scan list closes the dialog at once, without calling either
			// listener.
			if(scanResults == null || scanResults.isEmpty())
			{
				dismissWithAnimation(3);
			}
			else
			{
				LinearLayout wifiListLayout = new LinearLayout(mContext);
				wifiListLayout.setOrientation(LinearLayout.VERTICAL);
				wifiListLayout.setPadding(0, 0, 0, Util.dip2pxInt(10));
				
				ScanResult scanResult;
				
				for(int i = 0; i < scanResults.size(); i ++)
				{
					scanResult = scanResults.get(i);
					// Rows with an empty SSID are skipped. A null entry makes createWifiItemView
					// fail inside its own catch and return null, so it is not added either.
					if(scanResult != null)
					{
						if (TextUtils.isEmpty(scanResult.SSID))
						{
							continue;
						}
					}
					
					View wifiInfoView = createWifiItemView(scanResult);
					
					if(wifiInfoView != null)
					{
						wifiListLayout.addView(wifiInfoView);
					}
				}
				
				addWifiListView(wifiListLayout);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 添加wifi列表
	 * @param wifiListLayout
	 *
	 */
	private void addWifiListView(LinearLayout wifiListLayout)
	{
		// More than six rows go inside a 200dp scroll view. selectWifiItem unwraps that scroll
		// view to reach the rows.
		if(wifiListLayout.getChildCount() > 6)
		{
			ScrollView scrollView = new ScrollView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  Util.dip2pxInt(200));
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setLayoutParams(layoutParams);
			scrollView.addView(wifiListLayout);
			
			wifiListContainer.addView(scrollView);
		}
		else
		{
			wifiListContainer.addView(wifiListLayout);
		}
	}
	
	/**
	 * 
	 * 创建wifi信息视图
	 * @param scanResult
	 * @return
	 *
	 */
	private View createWifiItemView(final ScanResult scanResult)
	{
		View wifiInfoView = null;
		final View itemView;
		
		try
		{
			itemView = getLayoutInflater().inflate(R.layout.item_wifi_info, null);
			TextView nameView = (TextView)itemView.findViewById(R.id.name);
			nameView.setText(scanResult.SSID);
			
			nameView.setTextSize(13);
			nameView.setTextColor(mContext.getResources().getColor(R.color.wifi_base));
			nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_wifi_small, 0);
			
			// The tag carries the ScanResult so that highlightWifiItem can store it as the checked
			// network.
			itemView.setTag(scanResult);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectWifiItem(itemView);
				}
			});
			
			// Pre-highlighting the target also sets checkedResult, so confirming without a tap
			// returns the target network.
			if (scanResult.SSID.equals(targetSsid)) {
				this.highlightWifiItem(itemView, true);
			}
			
			wifiInfoView = itemView;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return wifiInfoView;
	}
	
	/**
	 * 
	 * 选择wifi项
	 * @param itemView
	 *
	 */
	private void selectWifiItem(View itemView)
	{
		try
		{
			ViewGroup wifiListLayout;
			
			// The container's first child is the list or scroll view added by addWifiListView.
			View wifiListView = wifiListContainer.getChildAt(0);
			if(wifiListView instanceof ScrollView)
			{
				wifiListLayout = (ViewGroup)((ScrollView) wifiListView).getChildAt(0);
			}
			else
			{
				wifiListLayout = (ViewGroup)wifiListView;
			}
			
			View childView;
			
			// The tapped row is highlighted and every other row is reset, so checkedResult ends up
			// as the tapped row's ScanResult.
			for(int i = 0; i < wifiListLayout.getChildCount(); i ++)
			{
				childView = wifiListLayout.getChildAt(i);
				if(childView == itemView)
				{
					highlightWifiItem(childView, true);
				}
				else
				{
					highlightWifiItem(childView, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 点亮或者取消点亮列表授项
	 * @param itemView
	 * @param highlight
	 *
	 */
	private View highlightWifiItem(final View itemView, final boolean highlight)
	{
		try
		{
			View wifiItemView = itemView;
			
			TextView nameView = (TextView)wifiItemView.findViewById(R.id.name);
			// Highlighted rows use 17sp text and unhighlighted rows 13sp, the same size rows are
			// created with.
			if(highlight)
			{
				nameView.setTextSize(17);
				nameView.setTextColor(mContext.getResources().getColor(R.color.input_color));
				
				// Only highlighting changes checkedResult, and un-highlighting leaves it as it is.
				checkedResult = (ScanResult)itemView.getTag();
			}
			else
			{
				nameView.setTextSize(13);
				nameView.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 
	 * 获取选中的wifi扫描结果
	 * @return
	 *
	 */
	public ScanResult getCheckedWifiScanResult()
	{
		// Null until some row has been highlighted.
		return checkedResult;
	}
	
	@Override
	public void onBackPressed()
	{
		dismissWithAnimation(3);
	}

	/**
	 * 基于动画的dismiss方法
	 * @param which 1 回调确定监听器, 2 回调取消监听器, 其它只关闭对话框
	 */
	private void dismissWithAnimation( final int which) {
		if (dismissing)
			return;

		dismissing = true;

		ObjectAnimator layoutAnimator = ObjectAnimator
				.ofFloat(layoutView, "translationY", new float[] { 0,
						AppConfig.WINDOW_HEIGHT });
		layoutAnimator.setInterpolator(new AnticipateInterpolator(1f));
		layoutAnimator.setDuration(500);
		layoutAnimator.start();

		layoutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				ChoiceWifiDialog.this.dismiss();

				// Code 1 runs the confirm listener, 2 the cancel listener, and any other value
				// only closes the dialog.
				if (which == 1) {
					if (confirmListener != null) {
						confirmListener.onClick(ChoiceWifiDialog.this,
								DialogInterface.BUTTON_POSITIVE);
					}
				} else if (which == 2) {
					if (cancelListener != null) {
						cancelListener.onClick(ChoiceWifiDialog.this,
								DialogInterface.BUTTON_NEGATIVE);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}
	
	/**
	 * 
	 * 设置确定监听器
	 * @param listener
	 *
	 */
	public void setConfirm(final DialogInterface.OnClickListener listener) {
		this.confirmListener = listener;
		// Before initViews the button is null, so the listener is only stored. initViews calls
		// this again to wire it.
		if (confirmButton != null) {
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissWithAnimation(1);

				}
			});

			// The button is made visible only once its click handler is attached.
			confirmButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 
	 * 设置取消监听器
	 * @param listener
	 *
	 */
	public void setCancel(DialogInterface.OnClickListener listener) {
		this.cancelListener = listener;
		// As with confirm, this wiring happens only after the layout exists. Until then the
		// listener is just kept in cancelListener.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissWithAnimation(2);
				}
			});

			cancelButton.setVisibility(View.VISIBLE);
		}
	}
}
