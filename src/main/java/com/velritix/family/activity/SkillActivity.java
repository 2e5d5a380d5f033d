/*
 * Shows a row of eight skills in a select view above a pager of matching content fragments, and
 * keeps the two in step. Picking an item moves the pager, and a page change scrolls the select
 * view and shows only that page's fragment. A broadcast receiver is registered in onCreate and
 * onResume and removed in onPause. It records download progress per animation name in
 * downloadProgress and drives the progress ring of the selected item. On finish, the chosen skill
 * is saved to preferences and returned as the result, with a text picked at random from
 * contentList.
 */
package com.velritix.family.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velritix.family.Base;
import com.velritix.family.R;
import com.velritix.family.SkillFragment;
import com.velritix.family.adapter.SkillContentPagerAdapter;
import com.velritix.family.model.Skill;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.CheckAnimCpAndDlUtil;
import com.velritix.family.util.Holders;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.view.CustomGalleryViewBase;
import com.velritix.family.view.SkillSelectView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SkillActivity extends FragmentActivity implements View.OnClickListener {
	private View backButton;
	private SkillSelectView skillSelectView;
	private TextView skillCountText;
	private List<Skill> skills;

	/**
	 * Number of pages and fragments, taken from the icon array length (8).
	 */
	private int skillCount;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;

	/**
	 * Set when the user starts dragging the pager; the next item click in the select view clears
	 * it.
	 */
	private boolean pageDragging;
	/**
	 * When true, onPageSelected leaves the select view where it is; a new drag resets it to false.
	 */
	private boolean skipScrollToIndex;
	/**
	 * Holder of the item the select view last reported as selected; the download receiver updates
	 * only this holder's ring.
	 */
	private Holders.SkillHolder downloadHolder;
	/**
	 * Keyed by animation name without the ".zip" suffix, holding only values strictly between 0
	 * and 360; created lazily by the receiver.
	 */
	private Map<String, Integer> downloadProgress;
	private SkillDownloadReceiver downloadReceiver;
	/**
	 * Id of the skill last passed to selectSkill (ids start at 1); 0 until then.
	 */
	private int currentSkillId;
	/**
	 * Null until the user picks an item; finish returns a result only when it is set.
	 */
	private Skill selectedSkill;
	
	private MasterDetail currentMaster;

	/**
	 * Given to the select view; on a message with code 140 it schedules onDelayedUpdate on this
	 * same handler 500 ms later.
	 */
	private Handler delayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (140 == msg.what) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						onDelayedUpdate();
					}
				}, 500);
			}
		}

	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Hides every fragment except the one at the new index, so only one content page is
			// visible; failures are reported to analytics instead of crashing.
			try {
				if (!skipScrollToIndex) {
					skillSelectView.setScrollToIndex(index);
				}
				FragmentTransaction trans = getSupportFragmentManager()
						.beginTransaction();
				for (int i = 0; i < fragments.size(); i++) {
					if (i != index) {
						trans.hide(fragments.get(i));
					} else {
						trans.show(fragments.get(i));
					}
				}
				trans.show(fragments.get(index));
				trans.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			try {
				// A user drag marks the change as user-driven, so the click that follows must not
				// move the pager again, and the select view should follow the page.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					pageDragging = true;
					skipScrollToIndex = false;
				}
			} catch (Exception e) {
			}
		}

	};

	private void onDelayedUpdate() {
	};

	/**
	 * Receives download progress broadcasts for skill animations and keeps downloadProgress and
	 * the visible progress ring current.
	 */
	class SkillDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent intent) {
			try {
				String skillFileName = intent
						.getStringExtra("EXTRA_UPDATE_SKILL_NAME");
				int downloadRate = intent.getIntExtra(
						"EXTRA_UPDATE_SKILL_VALUE", 0);
				if (!TextUtils.isEmpty(skillFileName)) {
					// Strips the suffix so the name matches getFilePathName; for example
					// "roobo_FM_end_png.zip" becomes "roobo_FM_end_png".
					if (skillFileName.contains(".zip")) {
						// 把文件后缀去掉
						skillFileName = skillFileName.substring(0,
								skillFileName.length() - ".zip".length());
					}

					MLog.logi("SkillActivity",
							"receiver broadcast " + "downloading "
									+ skillFileName + ";current value is:"
									+ downloadRate);
					if (downloadProgress == null) {
						downloadProgress = new HashMap<String, Integer>();
					}
					// Only values above 0 and below 360 count as in progress; 0 or 360 and above
					// drop the entry, so the ring is no longer shown from stale data.
					if (downloadRate < 360 && downloadRate > 0) {
						downloadProgress.put(skillFileName, downloadRate);
					} else {
						if (downloadProgress.containsKey(skillFileName)) {
							downloadProgress.remove(skillFileName);
						}
					}

					// Only the selected item's holder is updated live; other items pick up the
					// stored value when they become selected in onRefleshItem.
					if (downloadHolder != null && downloadHolder.data != null
							&& TextUtils.equals(skillFileName, downloadHolder.data.getFilePathName())) {
						if (downloadRate < 360 && downloadRate > 0) {
							downloadHolder.roundProgressBar
									.setVisibility(View.VISIBLE);
							downloadHolder.roundProgressBar
									.setSweepAngle(downloadRate);
						} else {
							downloadHolder.roundProgressBar
									.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.act_skill);
			// Read once here; the test request buttons in onClick use its id.
			currentMaster = AccountUtil.getCurrentMaster();
			registerSkillReceiver();
			initViews();
			initFragments();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销broadcast
		unregisterSkillReceiver();
	}

	private void initViews() {
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.skill_tip_view_pager);
		skillCountText = (TextView) findViewById(R.id.skill_count);
		
		// Three buttons send fixed test questions for the current master; the fourth opens help.
		findViewById(R.id.tiananmen).setOnClickListener(this);
		findViewById(R.id.totiananmen).setOnClickListener(this);
		findViewById(R.id.meishi).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);		

		// icons, titles and animFileNames are parallel arrays matched by index; each skill gets id
		// index + 1.
		int[] icons = new int[] { R.drawable.icon_jineng_weather, R.drawable.icon_jineng_time,
				R.drawable.icon_jineng_air, R.drawable.icon_jineng_fm,
				R.drawable.icon_jineng_remind, R.drawable.icon_jineng_constellation,
				R.drawable.icon_jineng_chat, R.drawable.icon_jineng_yinyue };
		int[] titles = new int[] { R.string.skill_weather, R.string.skill_time,
				R.string.skill_air, R.string.skill_fm, R.string.skill_remind,
				R.string.skill_constellation, R.string.skill_chat , R.string.skill_yinyue};
		String[] animFileNames = new String[] { "roobo_tianqi_end_png", "roobo_baoshi_end_png",
				"roobo_kongqi_end_png", "roobo_FM_end_png", "roobo_naozhong_end_png",
				"roobo_xingzuo_end_png", "roobo_xianliao_end_png" , "roobo_xianliao_end_png"};

		skillCount = icons.length;
		skills = new ArrayList<Skill>();
		// The preference holds a zero-based index, because finish stores id - 1. For example, if
		// skill id 3 was chosen last time, 2 is stored, and the skill at index 2 (id 3) is marked
		// current.
		int savedSkillId = SharedPreferencesUtil.getCurrSkillId(0);
		for (int i = 0; i < titles.length; i++) {
			Skill item = new Skill();
			item.setId(i + 1);
			item.setName(getString(titles[i]));
			item.setResId(icons[i]);
			item.setFilePathName(animFileNames[i]);
			skills.add(item);
			if (i == savedSkillId) {
				item.setCurrent(true);
			}
		}
		
		skillCountText.setText(getResources().getString(R.string.skill_num, skills.size()));

		// 特效滑动控件
		skillSelectView = (SkillSelectView) findViewById(R.id.select_skill_view);
		skillSelectView.setHandler(delayHandler);
		skillSelectView.setOnItemClickLis(new CustomGalleryViewBase.OnItemClickLis() {

			@Override
			public void onItemClick(View v, Object o) {
				selectItem(v, (Skill) o);
			}

			// Marks the skill current, then either moves the pager to it or, during a drag, leaves
			// the pager alone and suppresses the select view's echo scroll.
			public void selectItem(View v, Skill item) {
				selectedSkill = item;
				selectSkill(item.getId());
				if (!pageDragging) {
					setPagerItem(item.getId());
				} else {
					skipScrollToIndex = true;
					// Always yields false here, since this branch runs only while pageDragging is
					// true.
					pageDragging = pageDragging ? false : true;
				}
				reportSkillEvent(item);
			}


			// Maps the skill's icon resource to an analytics event name; the constellation icon
			// reports "skill_fortune", and an unmatched icon reports nothing.
			private void reportSkillEvent(Skill item){
				if (R.drawable.icon_jineng_weather == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_weather");
				}else if (R.drawable.icon_jineng_time == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_time");
				}else if (R.drawable.icon_jineng_air == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_air");
				}else if (R.drawable.icon_jineng_fm == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_fm");
				}else if (R.drawable.icon_jineng_remind == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_remind");
				}else if (R.drawable.icon_jineng_constellation == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_fortune");
				}else if (R.drawable.icon_jineng_chat == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_chat");
				}else if (R.drawable.icon_jineng_yinyue == item.getResId()){
					MobclickAgent.onEvent(SkillActivity.this, "skill_music");
				}
			}
		});
		skillSelectView.setReflshItemLis(new SkillSelectView.OnRefleshItemListener() {

			@Override
			public void onRefleshItem(boolean isSelect, View v) {
				// The newly selected item becomes downloadHolder and shows its ring from stored
				// progress; a deselected item hides its ring.
				Holders.SkillHolder holder = (Holders.SkillHolder) skillSelectView.getItemHolder(v);
				if (isSelect) {
					downloadHolder = holder;

					// show download progress if needed
					if (CheckAnimCpAndDlUtil.isAnimDownload(holder.data.getFilePathName())) {
						holder.roundProgressBar.setVisibility(View.GONE);
					} else {
						// If the animation is not yet downloaded, the ring shows stored progress
						// when it is in range and is hidden when the stored value is out of range.
						if (downloadProgress != null
								&& downloadProgress.containsKey(holder.data.getFilePathName())) {
							int progress = downloadProgress.get(holder.data.getFilePathName());
							if (progress < 360 && progress > 0) {
								holder.roundProgressBar.setVisibility(View.VISIBLE);
								holder.roundProgressBar.setSweepAngle(progress);
							} else {
								holder.roundProgressBar.setVisibility(View.GONE);
							}
						} else {
							// With no progress recorded, the ring is shown without setting a sweep
							// angle.
							holder.roundProgressBar.setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.roundProgressBar.setVisibility(View.GONE);
				}
			}
		});
		// Must follow both listener setups, since the select view is built from skills afterwards.
		skillSelectView.build(skills);
	}

	/**
	 * Leaves exactly one skill current when the id matches; with no match, all are cleared and
	 * currentSkillId is unchanged.
	 */
	private void selectSkill(int id) {
		for (Skill skill : skills) {
			if (skill.getId() == id) {
				currentSkillId = id;
				skill.setCurrent(true);
			} else {
				skill.setCurrent(false);
			}
		}
	}
	
	@Override
	public void finish() {
		// With no selected skill, no result is set and the screen closes as cancelled.
		if (selectedSkill != null) {
			// Stored as id - 1 so the index loop in initViews finds it next time.
			SharedPreferencesUtil.setCurrSkillId(selectedSkill.getId() - 1);
			Intent result = new Intent();
			result.putExtra("EXTRA_SKILL_ID", selectedSkill.getId());
			result.putExtra("EXTRA_TTS_CONTENT", pickRandomContent());
			setResult(Activity.RESULT_OK, result);
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 注册更新特技下载广播
	 */
	private void registerSkillReceiver() {
		// 注销已存在的receiver
		unregisterSkillReceiver();
		// Unregistering first means the calls from both onCreate and onResume leave a single
		// registration rather than two.
		downloadReceiver = new SkillDownloadReceiver();
		// 重新注册特技下载进度broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velritix.action.receiver.updateSkillDownload");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * 注销特技下载进度广播
	 */
	private void unregisterSkillReceiver() {
		// Nulling the field makes a second call, such as onPause after an earlier pause, a no-op.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < skillCount; i++) {
			SkillFragment childFragment = new SkillFragment();
			// the hide below creates pages the pager has not added yet, so each needs its skill now
			Bundle bundle = new Bundle();
			bundle.putInt("params", i);
			childFragment.setArguments(bundle);
			fragments.add(childFragment);
		}
		SkillContentPagerAdapter adapter2 = new SkillContentPagerAdapter(
				getSupportFragmentManager(), fragments);
		// Keeps one page on each side of the current one alive in the pager.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter2);
		viewPager.addOnPageChangeListener(pageChangeListener);

		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		// Shows only the fragment whose index equals currentSkillId and hides the rest.
		for (int i = 0; i < fragments.size(); i++) {
			if (i != currentSkillId) {
				trans.hide(fragments.get(i));
			} else {
				trans.show(fragments.get(i));
			}
		}
		trans.commitAllowingStateLoss();
	}

	private void setPagerItem(int skillId) {
		try {
			// Converts a skill id to a zero-based page: id 3 opens page 2. Any exception from the
			// pager is ignored.
			viewPager.setCurrentItem(skillId - 1);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Moves the pager to the last selected skill and re-registers the receiver that onPause
		// removed.
		setPagerItem(currentSkillId);
		registerSkillReceiver();
		MobclickAgent.onEvent(this, "skill_enter");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tiananmen:
			// Each tap sends a GET on a background thread with the master id and a fixed question;
			// the response is only logged.
			requestUrl("http://chat-test.example/test/chattest?mainctl=" + currentMaster.getId() + "&question="
					+ "天安门在哪");
			break;
		case R.id.totiananmen:
			requestUrl("http://chat-test.example/test/chattest?mainctl=" + currentMaster.getId() + "&question="
					+ "到天安门");
			break;
		case R.id.meishi:
			requestUrl("http://chat-test.example/test/chattest?mainctl=" + currentMaster.getId() + "&question="
					+ "周围有什么好吃的");
			break;
		case R.id.help:
			IntentUtil.startHelpActivity(this);
			break;
		default:
			break;
		}
	}

	private List<String> contentList;

	public void setContentList(List<String> contentList) {
		this.contentList = contentList;
	}

	/**
	 * Returns null when no list is set or it is empty; otherwise returns a uniformly chosen entry.
	 */
	private String pickRandomContent() {
		if (contentList == null || contentList.isEmpty()) {
			return null;
		}
		// Math.random is in [0, 1), so pos is between 0 and size - 1; for example, size 3 and 0.7
		// give 2.
		int pos = (int) (Math.random() * contentList.size());
		return contentList.get(pos);
	}

	private void requestUrl(final String url) {
		// One thread per request keeps network work off the UI thread.
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(Base.local(url));
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(get);
					MLog.logd("HttpResponse execute res code:"
							+ response.getStatusLine().getStatusCode());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down in finally releases the client's connections whether the
					// request succeeded or failed.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
