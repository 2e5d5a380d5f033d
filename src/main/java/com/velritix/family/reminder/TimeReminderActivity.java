/*
 * Hosts two reminder fragments in a ViewPager under a title bar whose back button closes the
 * screen and whose right button toggles edit mode on the second fragment. Tab clicks, swipes and
 * onResume all change page through the pager, and its page-change listener then shows only the
 * selected fragment, recolours the tab buttons, slides the indicator image from lastPage to the
 * new page, and shows the right button only on page 1. On the first adapter update, finishUpdate
 * colours tab 0 and places the indicator. A launch or new intent flagged as coming from the
 * notification path can switch the current master and cancels two fixed notification ids.
 */
package com.velritix.family.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.util.NotifyUtil;
import com.velritix.family.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TimeReminderActivity extends FragmentActivity implements View.OnClickListener {

	public static String LAUNCHER_FROM_TEMPLEMATES  = "LAUNCHER_FROM_TEMPLEMATES";//从模版进入编辑页
	public static String LAUNCHER_FROM_REMINDER_LIST = "LAUNCHER_FROM_REMINDER_LIST";//从已有提醒进编辑页
	
	private static int tabCount = 2;//两个界面
	/**
	 * Computed once when the class loads; serves as the width of each side button and as the
	 * indicator's left offset.
	 */
	private static int sideWidth = Util.dip2pxInt(50);//左右两边宽
	
	Button tabOneButton;
	Button tabTwoButton;
	
	ImageView leftButton;
	TextView rightButton;
	ViewPager viewPager;

	List<Fragment> fragments;
	TimeReminderFragmentOne fragmentOne;
	TimeReminderFragmentTwo fragmentTwo;
	Fragment currentFragment;
	ImageView tabIndicator;
	int contentWidth;
	/**
	 * -1 until the indicator is first placed; after that it is the page the indicator last moved
	 * to, which onResume selects again.
	 */
	int lastPage=-1;
	private int currentPage;
	
	private View addLayout;
	private TextView addButton;
	
	/**
	 * True while the second fragment is in normal list mode; flipped by each call to
	 * toggleEditMode.
	 */
	private boolean normalMode=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		setContentView(R.layout.act_time_reminder);
		initViews();
	}

	private void handleIntent(Intent intent){
		// Missing extras read as false and null, so an ordinary launch changes nothing.
		boolean notifiedToMsgCenter = intent.getBooleanExtra("EXTRA_NOTIFY_TO_MSGCENTER", false);
		String masterId=intent.getStringExtra("EXTRA_MASTER_ID"); 
		// The master is switched only for a notification-path intent that carries a non-empty id.
		if(notifiedToMsgCenter && !TextUtils.isEmpty(masterId)) {
			Util.changeCurrMaster(masterId);
		}
		cancelNotifications(notifiedToMsgCenter);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void cancelNotifications(boolean notifiedToMsgCenter){
		if(notifiedToMsgCenter) {
			NotifyUtil.mNotificationManager.cancel(102); 
			NotifyUtil.mNotificationManager.cancel(103);
		}
	}
	
	private void initViews() {
		leftButton=(ImageView) findViewById(R.id.butn_left);
		leftButton.setImageResource(R.drawable.sel_butn_back);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this); 
		
		rightButton=(TextView) findViewById(R.id.butn_right); 
		rightButton.setOnClickListener(this);
		
		tabOneButton=(Button) findViewById(R.id.btn_one);
		tabTwoButton=(Button) findViewById(R.id.btn_two);
		
		// initIndicator sizes leftButton and rightButton, so it must run after both are looked up
		// above.
		initIndicator();
		
		tabOneButton.setOnClickListener(this);
		tabTwoButton.setOnClickListener(this);
		
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		fragments = new ArrayList<Fragment>();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
		// reusing restored instances after recreation keeps this list and the fragment manager on
		// the same objects.
		Fragment restoredOne = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		fragmentOne = restoredOne != null ? (TimeReminderFragmentOne) restoredOne : new TimeReminderFragmentOne();
		fragments.add(fragmentOne);
		Fragment restoredTwo = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		fragmentTwo = restoredTwo != null ? (TimeReminderFragmentTwo) restoredTwo : new TimeReminderFragmentTwo();
		fragments.add(fragmentTwo);
		currentFragment = fragments.get(0);
		currentPage=0;
		viewPager.setAdapter(new ReminderPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {

				// Hides every fragment except the selected one in a single transaction;
				// commitAllowingStateLoss lets it commit even after state has been saved.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				for (int i=0; i<fragments.size(); i++) {
					if (i != index) transaction.hide(fragments.get(i));
					else              transaction.show(fragments.get(i));
				}
				currentFragment = fragments.get(index);
				currentPage=index;
				transaction.show(currentFragment);
				transaction.commitAllowingStateLoss();
				updateTabColors(index);
				moveIndicator(index);
				// Edit mode belongs to the second fragment, so the right button is visible only on
				// page 1; switching pages does not reset normalMode.
				if(currentPage==1){
					rightButton.setVisibility(View.VISIBLE);
				}else{
					rightButton.setVisibility(View.INVISIBLE);
				}
			}

		});
		// The same hide and show as onPageSelected, done here for page 0 because setting the
		// adapter does not report the first page as selected.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i=0; i<fragments.size(); i++) {
			if (i != 0) transaction.hide(fragments.get(i));
			else              transaction.show(fragments.get(i));
		}
		transaction.commitAllowingStateLoss();
		addLayout=(View) findViewById(R.id.layout_add_time_reminder);
		addButton=(TextView) findViewById(R.id.add_time_reminder);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No EXTRA_LAUNCHER_FROM is set, so the editor opens in blank add mode at 08:00.
				Intent intent=new Intent(TimeReminderActivity.this, EditTimeReminderActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 初始化布局控件的东西
	 */
	private void initIndicator() {
		
		// measure(0, 0) measures with unspecified size constraints, which gives a height before
		// layout; both side buttons reuse that height.
		tabTwoButton.measure(0, 0);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				sideWidth, tabTwoButton.getMeasuredHeight());
		layoutParams.gravity=Gravity.CENTER;
		
		leftButton.setLayoutParams(layoutParams);
		rightButton.setLayoutParams(layoutParams);
		// Example: a 1080px screen with sideWidth 150px gives contentWidth 780, so the indicator
		// below is 390px wide.
		contentWidth = getResources().getDisplayMetrics().widthPixels
				- sideWidth * 2;
		tabIndicator = (ImageView) findViewById(R.id.imgv_overtab);

		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				contentWidth / tabCount,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Keeps the indicator on the bottom edge of the tab row.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_tabs);
		tabIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tabIndicator.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return, selects the page the indicator last moved to.
		if(lastPage != -1)
			viewPager.setCurrentItem(lastPage);
	}

	private void moveIndicator(int position) {
		// On the first call the animation starts and ends at the same point, so the indicator
		// appears in place without sliding.
		if (lastPage == -1)
			lastPage = position;

		// Example: sideWidth 150 and contentWidth 780 give a 390px step, so moving from page 0 to
		// page 1 animates x from 150 to 540.
		final int prevPos = sideWidth
				+ lastPage * (contentWidth / tabCount);
		final int currPos = sideWidth
				+ (contentWidth / tabCount) * position;
		final TranslateAnimation anim = new TranslateAnimation(
				prevPos, currPos, 0, 0);
		// setFillAfter keeps the indicator at its end point after the 100 ms animation, because
		// the view's layout position itself never changes.
		anim.setFillAfter(true);
		anim.setDuration(100);

		tabIndicator.startAnimation(anim);
		lastPage = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.butn_left:
			finish();
			break;
		case R.id.btn_one:
			selectTab(0);
			break;
		case R.id.btn_two:
			selectTab(1);
			break;
		case R.id.butn_right:  
			toggleEditMode();
			break;
		default:
		    break;
		}
	}
	
	private void toggleEditMode(){
		// Always acts on the second fragment; the right button that calls this is visible only on
		// page 1.
		TimeReminderFragmentTwo fragment2=(TimeReminderFragmentTwo) fragments.get(1);
		if(normalMode){
			rightButton.setText(R.string.butn_cancel);
			// Entering edit mode hides the add-reminder bar, and leaving edit mode shows it again.
			fragment2.editMsgList();
			addLayout.setVisibility(View.GONE);
		}else{
			rightButton.setText(R.string.msg_edit);
			fragment2.cancelEditMsgList();
			addLayout.setVisibility(View.VISIBLE);
		}
		normalMode=!normalMode;
	}

	private void selectTab(int tabNo) {
		// Smooth-scrolls; the page-change listener does the fragment switch, colours and
		// indicator.
		viewPager.setCurrentItem(tabNo, true);
	}

	/**
	 * Resets both buttons to the unchecked colour, then checks the selected one; an index other
	 * than 0 or 1 leaves both unchecked.
	 */
	private void updateTabColors(int tabNo) {
		tabOneButton.setTextColor(getResources().getColor(R.color.msgcenter_category_unchecked));
		tabTwoButton.setTextColor(getResources().getColor(R.color.msgcenter_category_unchecked));
		
		if (tabNo == 0) tabOneButton.setTextColor(getResources().getColor(R.color.msgcenter_category_checked));
		if (tabNo == 1) tabTwoButton.setTextColor(getResources().getColor(R.color.msgcenter_category_checked));
	}

	class ReminderPagerAdapter extends FragmentPagerAdapter {

		public ReminderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Each call replaces the fragment's arguments with its position under "params".
			Bundle bundle = new Bundle();
			bundle.putInt("params", position);
			fragments.get(position).setArguments(bundle);
			// Returns the prebuilt instance instead of creating one, so the adapter and the
			// fragments list share the same objects.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// On the first pass, tab 0 is coloured and the indicator placed. lastPage is set
			// here only then; afterwards moveIndicator advances it.
			if (viewPager.getCurrentItem() != lastPage) {
				if (lastPage == -1) {
					updateTabColors(0);
					moveIndicator(0);
					// Colours and the indicator always start at tab 0 here, even if the pager's
					// current item differs; lastPage then takes the current item.
					lastPage = viewPager.getCurrentItem();
				}
			}
		}

	}

}
