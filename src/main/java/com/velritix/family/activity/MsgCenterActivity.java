/*
 * Shows a two-tab message center built from two MsgCenterFragment pages, which initViews creates
 * once and keeps in the shared fragments list. A ViewPager adapter serves those pages, and they
 * stay in step with the tab text colors, a sliding indicator image and a delete bar. Changing page
 * hides every fragment except the selected one, updates currentFragment and currentIndex, and sets
 * the delete button from that tab's checked flag. The right title button toggles edit mode on all
 * pages and wires check and delete callbacks that feed firstChecked and secondChecked. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy refreshes the pages on each push
 * message.
 */
package com.velritix.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.velritix.family.adapter.MsgAdapter;
import com.velritix.family.util.NotifyUtil;
import com.velritix.family.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */

public class MsgCenterActivity extends FragmentActivity implements
		View.OnClickListener {

	ViewPager viewPager;

	Button btnOne, btnTwo;
	ImageView btnLeft;
	TextView btnRight;
	MsgCenterFragment fragment;
	ImageView overTab;
	List<Fragment> fragments;

	/**
	 * Last page seen by the adapter's finishUpdate. It stays -1 until the first layout, which is
	 * how finishUpdate and moveIndicator detect the first pass, and onResume returns the pager to
	 * it.
	 */
	int selectedPage = -1;
	/**
	 * Tab the indicator image was last moved to, used as the start position of the next slide
	 * animation.
	 */
	private int indicatorPage = 0;
	/**
	 * Screen width minus the two title buttons, split evenly between the tabs by initIndicator and
	 * moveIndicator.
	 */
	int contentWidth;
	private PushMsgReceiver pushReceiver;
	private static int TAB_FIRST = 0;
	private static int TAB_SECOND = 1;
	private static int TAB_COUNT = 2;
	private static int TAB_BUTTON_WIDTH = Util.dip2pxInt(50);
	private View deleteLayout;
	private TextView deleteButton;
	private MsgCenterFragment currentFragment;
	/**
	 * True while not in edit mode, so the next toggleEditMode call enters it; flipped only after a
	 * toggle completes.
	 */
	private boolean editable = true;
	private int currentIndex;
	/**
	 * Whether the first tab has a checked item, set by its adapter callback and cleared after a
	 * delete; secondChecked does the same for the second tab.
	 */
	private boolean firstChecked=false;
	private boolean secondChecked=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Runs before the layout is set, so a notification's master switch happens before any
			// page is built.
			handleIntent(this.getIntent());
			setContentView(R.layout.act_msg_center);
			initViews();
			registerPushReceiver();
		} catch (Exception e) {
			// Any failure during setup is reported to the analytics service instead of crashing
			// the activity.
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void handleIntent(Intent intent ) {
		boolean isFromNotification = intent.getBooleanExtra("EXTRA_NOTIFY_TO_MSGCENTER",
				false);
		String pregnancyId = intent.getStringExtra("EXTRA_MASTER_ID");
		// The master is switched only when the intent came from a notification and carries a
		// non-empty id; a missing or empty id leaves the current master as is.
		if (isFromNotification && (!TextUtils.isEmpty(pregnancyId))) {
			Util.changeCurrMaster(pregnancyId);
		}
		cancelNotifications( isFromNotification );
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while this activity is reused arrives here, so it gets the same
		// master switch and notification cancel as a fresh start.
		handleIntent( intent );
	}
	private void cancelNotifications( boolean isFromNotification ){
		if( isFromNotification ){
			// Notifications 102 and 103 are cleared only when opened from a notification; other
			// entries leave them in place.
			NotifyUtil.mNotificationManager.cancel(102);
			NotifyUtil.mNotificationManager.cancel(103);
		}
	}


	private void initViews() {
		btnLeft = (ImageView) findViewById(R.id.butn_left);
		btnLeft.setImageResource(R.drawable.sel_butn_back);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		btnRight = (TextView) findViewById(R.id.butn_right);
		btnRight.setOnClickListener(this);
		btnOne = (Button) findViewById(R.id.btn_one);
		btnTwo = (Button) findViewById(R.id.btn_two);
		
		deleteLayout=findViewById(R.id.layout_delete_msg);
		deleteButton=(TextView) findViewById(R.id.delete_msg);
		deleteButton.setOnClickListener(this);
		
		// Must run after btnLeft and btnRight are found, since it resizes them.
		initIndicator();
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < TAB_COUNT; i++) {
			fragment = new MsgCenterFragment();
			// The hide/show transaction below creates pages the pager has not added yet, so each needs its tab now.
			Bundle args = new Bundle();
			args.putInt("params", i);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		// Tab 0 is the target of delete clicks until a page change replaces it.
		currentFragment = (MsgCenterFragment) this.fragments.get(0);
		currentIndex = 0;
		viewPager.setAdapter(new MsgPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				FragmentTransaction transaction = MsgCenterActivity.this
						.getSupportFragmentManager().beginTransaction();

				// Hides every page but the selected one so only one fragment's content is shown.
				for (int i = 0; i < fragments.size(); i++) {
					if (i != position) {
						transaction.hide(fragments.get(i));
					} else {
						transaction.show(fragments.get(i));
					}
				}
				currentFragment = (MsgCenterFragment) fragments.get(position);
				currentIndex  = position;
				transaction.show(currentFragment);
				transaction.commitAllowingStateLoss();
				updateTabColors(position);
				moveIndicator(position);
				// The delete button takes the checked state of the newly shown tab, so selecting a
				// tab with nothing checked disables it.
				if(position==TAB_FIRST){
					updateDeleteButton(firstChecked);
				}else if(position==TAB_SECOND){
					updateDeleteButton(secondChecked);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		FragmentTransaction transaction = MsgCenterActivity.this
				.getSupportFragmentManager().beginTransaction();

		// Initial state mirrors selecting page 0: the first page is shown and the other is hidden.
		for (int i = 0; i < fragments.size(); i++) {
			if (i != 0) {
				transaction.hide(fragments.get(i));
			} else {
				transaction.show(fragments.get(i));
			}
		}
		transaction.commitAllowingStateLoss();
	}
	private void updateDeleteButton(boolean isChecked){
		try{
			// Checked items enable the button with the normal drawable; otherwise it gets the
			// disabled drawable and stops taking clicks.
			if(isChecked){
				deleteButton.setBackgroundResource(R.drawable.btn_edit_del_n);
				deleteButton.setClickable(true);
			}else{
				deleteButton.setBackgroundResource(R.drawable.btn_edit_del_d);
				deleteButton.setClickable(false);
			}
		}catch(Exception e){
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void initIndicator() {
		try {
			// Measuring with unspecified specs gives the tab button's natural height, which is
			// reused for the back and right buttons so the title row lines up.
			btnTwo.measure(0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					TAB_BUTTON_WIDTH, btnTwo.getMeasuredHeight());
			params.gravity = Gravity.CENTER;
			btnLeft.setLayoutParams(params);
			btnRight.setLayoutParams(params);

			// For example, with a 1080 px screen and 150 px buttons, contentWidth is 1080 - 300 =
			// 780 and the indicator is 780 / 2 = 390 px wide, one tab's share.
			contentWidth = this.getResources().getDisplayMetrics().widthPixels
					- TAB_BUTTON_WIDTH * 2;
			overTab = (ImageView) findViewById(R.id.imgv_overtab);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(contentWidth
					/ TAB_COUNT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_tabs);
			overTab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			overTab.setLayoutParams(params2);
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	class MsgPagerAdapter extends FragmentPagerAdapter {

		public MsgPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Writes the same tab index into the fragment's arguments each time the pager asks for
			// that page.
			Bundle args = new Bundle();
			args.putInt("params", position);
			fragments.get(position).setArguments(args);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// On the first update (selectedPage -1) the colors and indicator are set to tab 0;
			// after that it only records the current item, so later visual changes come from
			// onPageSelected.
			if (viewPager.getCurrentItem() != selectedPage) {
				if (selectedPage == -1) {
					updateTabColors(0);
					moveIndicator(0);
				}
				selectedPage = viewPager.getCurrentItem();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the null check inside makes this harmless if
		// registration never happened.
		unregisterPushReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "message_enter");

		// Returns the pager to the last recorded page, but only once the first adapter update has
		// set selectedPage.
		if (selectedPage != -1) {
			viewPager.setCurrentItem(selectedPage);
		}

	}

	/**
	 * The animation starts at the tab the indicator was last moved to and ends at target. With the numbers
	 * above, going from tab 0 to tab 1 moves from x=150 to x=540. setFillAfter keeps the indicator
	 * at the end position.
	 */
	private void moveIndicator(int target) {
		// On the first call selectedPage takes target, so it stays -1 only until the indicator
		// first moves.
		if (selectedPage == -1) {
			selectedPage = target;
		}
		int left = TAB_BUTTON_WIDTH + indicatorPage
				* (contentWidth / TAB_COUNT);
		int right = TAB_BUTTON_WIDTH + (contentWidth / TAB_COUNT) * target;
		TranslateAnimation translateAnimation = new TranslateAnimation(left,
				right, 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		overTab.startAnimation(translateAnimation);
		// Saved so the next animation starts where this one ends.
		indicatorPage = target;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.butn_left:
				finish();
				break;
			case R.id.btn_one:
				selectPage(0);
				break;
			case R.id.btn_two:
				selectPage(1);
				break;
			case R.id.butn_right:
				toggleEditMode();
				break;
			case R.id.delete_msg:
				// Deletes the checked items on the visible page, then clears only that tab's flag;
				// the button itself is disabled by the success callback set in toggleEditMode.
				currentFragment.deleteMsg();
				if(TAB_FIRST==currentIndex){
					firstChecked=false;
				}else if(TAB_SECOND==currentIndex){
					secondChecked=false;
				}
			default:
				break;
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 切换编辑模式
	 */
	private void toggleEditMode() {
		try {
			// Entering edit mode shows the delete bar and relabels the right button as cancel;
			// leaving hides the bar and disables the delete button.
			if (editable) {
				btnRight.setText(R.string.butn_cancel);
				deleteLayout.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(this, "message_edit");
			} else {
				btnRight.setText(R.string.msg_edit);
				deleteLayout.setVisibility(View.GONE);
				updateDeleteButton(false);
			}
			for (int i = 0; i < fragments.size(); i++) {
				final MsgCenterFragment fragment = (MsgCenterFragment) fragments
						.get(i);
				if (editable) {
					fragment.editMsgList();
					final int index = i;
					// Each page's callback writes its own tab's flag by the captured index, but
					// changes the delete button only when the reporting page is the one on screen.
					fragment.setCheckStateChangedListener(new MsgAdapter.CheckStateChanged() {
						
						@Override
						public void changed(boolean chekced,int pageIndex) {
							if(index==TAB_FIRST){
								firstChecked=chekced;
							}else if(index==TAB_SECOND){
								secondChecked=chekced;
							}
							if(pageIndex==viewPager.getCurrentItem()){
								updateDeleteButton(chekced);
							}
						}
					});
					fragment.setOnDelMsgResListener(new MsgAdapter.OnDelMsgResListener() {
						
						@Override
						public void success() {
							updateDeleteButton(false);
						}
						
						@Override
						public void fail() {
						}
					});
				} else {
					// Leaving edit mode removes the check listener, while the delete-result
					// listener stays set.
					fragment.cancelEditMsgList();
					fragment.setCheckStateChangedListener(null);
				}
			}
			// Flipped last, so an exception part way through leaves the mode flag unchanged.
			editable = !editable;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void selectPage(int index) {
		viewPager.setCurrentItem(index, true);

	}

	private void updateTabColors(int index) {
		try {
			btnOne.setTextColor(getResources().getColor(
					R.color.msgcenter_category_unchecked));
			btnTwo.setTextColor(getResources().getColor(
					R.color.msgcenter_category_unchecked));
			// Both tabs are reset first, so an index other than 0 or 1 leaves neither highlighted.
			if (index == 0) {
				btnOne.setTextColor(getResources().getColor(
						R.color.msgcenter_category_checked));
			}
			if (index == 1) {
				btnTwo.setTextColor(getResources().getColor(
						R.color.msgcenter_category_checked));
			}
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * 注册消息推送receiver
	 */
	private void registerPushReceiver() {
		// Drops any earlier receiver so at most one is registered by this activity.
		if (pushReceiver != null) {
			unregisterPushReceiver();
		}
		pushReceiver = new PushMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.receiver.push.msg");
		this.registerReceiver(pushReceiver, filter);
	}

	/**
	 * 解除注册消息推送receiver
	 */
	private void unregisterPushReceiver() {
		if(pushReceiver!=null){
			this.unregisterReceiver(pushReceiver);
			pushReceiver=null;
		}
	}

	class PushMsgReceiver extends BroadcastReceiver {
		private PushMsgReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Ignores any other action, then refreshes every message page so both tabs pick up
				// the new message.
				if (!"com.velritix.action.receiver.push.msg".equals(action)) {
					return;
				}
				if (fragments != null && fragments.size() > 0) {
					for (Fragment fragment : fragments) {
						if (fragment instanceof MsgCenterFragment) {
							((MsgCenterFragment) fragment).refresh();
						}
					}
				}
			} catch (Exception e) {
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}
	}
}
