/*
 * Shows the tips for one skill as a paged list and turns pages by vertical swipe or by one
 * automatic turn. The skill index comes from the "params" argument, and the tip list is looked up
 * at index + 1 in a map built once from string resources. loadPage rebuilds the adapter at a given
 * page, wraps it in a swing-in animation and schedules a 2-second auto turn. A successful page
 * change sends a message to the handler, which reloads the list at the adapter's current page.
 * Touch-down cancels any pending auto turn.
 */
package com.velritix.family;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velritix.family.activity.SkillActivity;
import com.velritix.family.adapter.AnimationAdapter;
import com.velritix.family.adapter.PagerListAdapter;
import com.velritix.family.adapter.SwingBottomInAnimationAdapter;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SkillFragment extends Fragment{

    /**
     * Replaced on every loadPage. The handler reads the current page from the old adapter before
     * loadPage builds the new one with that page.
     */
    private PagerListAdapter pagerAdapter;

    /**
     * Zero-based: 0 to 7 map to tip keys 1 to 8, and any other value yields a null list.
     */
    private int skillType;

    private ListView pagerList;

    private Timer timer;

    /**
     * Only ever set to true, so the automatic turn happens at most once per fragment instance.
     */
    private boolean autoTurnDone;

    private Map<Integer, List<String>> skillTips;

    /**
     * Reassigned on each load and handed to SkillActivity when the fragment is shown.
     */
    private List<String> contentList;

    private MasterDetail master;

    // 209: page changed by a swipe, 210: page changed automatically
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(209 == msg.what) {
                // For swipes the reload runs 200 ms later and reads the adapter's page at that
                // moment.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(pagerAdapter.getCurrentPage());
                    }
                }, 200);
            }else if(210 == msg.what) {
                loadPage(pagerAdapter.getCurrentPage());
            }
        }
    };

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when "params" is absent, which selects the weather tips.
        skillType = getArguments().getInt("params");
       master = AccountUtil.getCurrentMaster();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager, container, false);
        pagerList = (ListView) view.findViewById(R.id.pager_list);
        pagerList.setOnTouchListener(touchListener);
        pagerList.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPage(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restarts at page 0. The cast requires the host activity to be a SkillActivity.
        if(!hidden && isVisible()) {
            loadPage(0);
            onShow();
            ((SkillActivity)getActivity()).setContentList(contentList);
        } else {
            onHide();
        }
    }

    /**
     * Each call discards the previous adapter and reschedules the auto turn, which only arms while
     * autoTurnDone is false.
     */
    private void loadPage(int page) {
        contentList = getTipList(skillType);
        pagerAdapter = new PagerListAdapter(contentList, getActivity(), page);
        attachAnimationAdapter(pagerList, pagerAdapter);
        scheduleAutoPage();
    }

    private void scheduleAutoPage() {
        // Cancelling first keeps at most one pending auto turn.
        cancelTimer();
        if (!autoTurnDone) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. The page change is posted to the handler, which
                    // was created on the fragment's thread, so it and loadPage run there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the turn so that the reload triggered by message 210
                            // reaches scheduleAutoPage with the flag already true and arms no new
                            // timer.
                            autoTurnDone = true;
                            changePageAndNotify(true, 210);
                        }
                    });
                }
            }, 1000*2);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // Timer.cancel drops scheduled tasks but lets a task that is already running finish,
            // so one post can still arrive.
            timer.cancel();
            timer = null;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // a tip of the alarm skill (type 4) opens the robot's reminders
            if (skillType == 4) {
                IntentUtil.startTimeReminderActivity(getActivity());
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float startY;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelTimer();
                    startY = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Positive dist means the finger moved down and the page changes with isDown
                    // false. For example, down at y 800 and up at y 600 gives dist -200. If 200 is
                    // at least the cut_skill_tip_min_len dimension, the page changes with isDown
                    // true.
                    float dist = motionEvent.getRawY() - startY;
                    if (dist > 0 && Math.abs(dist) >= getResources().getDimension(R.dimen.cut_skill_tip_min_len)) {
                        changePageAndNotify(false, 209);
                    } else if(dist < 0 && Math.abs(dist) >= getResources().getDimension(R.dimen.cut_skill_tip_min_len)) {
                        changePageAndNotify(true, 209);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and item
            // clicks still fire.
            return false;
        }
    };

    private AnimationAdapter attachAnimationAdapter(final ListView listView, final BaseAdapter adapter) {
        AnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        // The wrapper is given the list view before it is set as that list's adapter.
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        return animationAdapter;
    }

    private List<String> getTipList(int skillType) {
        // Key is skillType + 1, so skillType 4 reads key 5, the reminder tips.
        return (List<String>) (getSkillTips().get(skillType+1));
    }

    public Map<Integer, List<String>> getSkillTips() {
        // Builds the map on first use; buildSkillTips stores it in skillTips, so later calls reuse
        // it.
        return null != skillTips ? skillTips : buildSkillTips();
    }

    private void changePageAndNotify(boolean isDown, int msgWhat) {
        // The message is sent only when the adapter reports that the page actually changed.
        if (pagerAdapter.setChangePage(isDown)) {
            handler.sendEmptyMessage(msgWhat);
        }
    }

    private void onShow() {

    }

    private void onHide() {

    }

    /**
     * Keys 1 to 8 hold 3, 4, 3, 5, 5, 3, 5 and 4 tips respectively. It calls getResources, so the
     * fragment must be attached.
     */
    private Map<Integer, List<String>> buildSkillTips(){
        skillTips = new HashMap<Integer, List<String>>();
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_weather_tip_1));
        list.add(getResources().getString(R.string.skill_weather_tip_2));
        list.add(getResources().getString(R.string.skill_weather_tip_3));
        skillTips.put(1, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_time_tip_1));
        list.add(getResources().getString(R.string.skill_time_tip_2));
        list.add(getResources().getString(R.string.skill_time_tip_3));
        list.add(getResources().getString(R.string.skill_time_tip_4));
        skillTips.put(2, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_air_tip_1));
        list.add(getResources().getString(R.string.skill_air_tip_2));
        list.add(getResources().getString(R.string.skill_air_tip_3));
        skillTips.put(3, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_fm_tip_1));
        list.add(getResources().getString(R.string.skill_fm_tip_2));
        list.add(getResources().getString(R.string.skill_fm_tip_3));
        list.add(getResources().getString(R.string.skill_fm_tip_4));
        list.add(getResources().getString(R.string.skill_fm_tip_5));
        skillTips.put(4, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_remind_tip_1));
        list.add(getResources().getString(R.string.skill_remind_tip_2));
        list.add(getResources().getString(R.string.skill_remind_tip_3));
        list.add(getResources().getString(R.string.skill_remind_tip_4));
        list.add(getResources().getString(R.string.skill_remind_tip_5));
        skillTips.put(5, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_constellation_tip_1));
        list.add(getResources().getString(R.string.skill_constellation_tip_2));
        list.add(getResources().getString(R.string.skill_constellation_tip_3));
        skillTips.put(6, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_chat_tip_1));
        list.add(getResources().getString(R.string.skill_chat_tip_2));
        list.add(getResources().getString(R.string.skill_chat_tip_3));
        list.add(getResources().getString(R.string.skill_chat_tip_4));
        list.add(getResources().getString(R.string.skill_chat_tip_5));
        skillTips.put(7, list);

        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.skill_music_tip_1));
        list.add(getResources().getString(R.string.skill_music_tip_2));
        list.add(getResources().getString(R.string.skill_music_tip_3));
        list.add(getResources().getString(R.string.skill_music_tip_4));
        skillTips.put(8, list);

        return skillTips;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending auto turn from posting after destruction.
        cancelTimer();
        onHide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
