/*
 * Two-page emoji panel in a ViewPager: page 0 holds twelve named emoji and page 1 holds seven
 * canned replies from string resources, passed to EmoticonsPagerAdapter as a map keyed by page
 * index. Two tab labels and a row of dots follow the current page. The active tab is highlighted
 * and has no click listener, while the other tab routes to onClick, which jumps to its page. The
 * panel height first takes the stored keyboard height, then is set once from the first layout
 * where a soft keyboard is measured. Key and send-animation listeners are passed through to the
 * adapter.
 */
package com.velritix.family.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.adapter.EmoticonsGridAdapter;
import com.velritix.family.adapter.EmoticonsPagerAdapter;
import com.velritix.family.model.data.ChatResponseData;
import com.velritix.family.util.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TTSView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private final ViewPager expressionPager;
    private final LinearLayout dotsLayout;

    private final TextView emojiTab;
    private final TextView emojiQuickTab;
    private final TextView expTipText;

    private final View emojiContainer;

    private final View emojiRoot;

    /**
     * Fixes the number of dots and must match the two pages that buildResponseMap creates.
     */
    private final int pageCount = 2;

    /**
     * Keyed by page index, 0 and 1.
     */
    private HashMap<Integer, ArrayList<ChatResponseData>> emoticonsMap;

    private EmoticonsPagerAdapter emoticonsPagerAdapter;

    public TTSView(Context context) {
        this(context, null);
    }

    public TTSView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        inflate(context, R.layout.item_tts_view, this);

        expressionPager = (ViewPager) findViewById(R.id.expression_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);
        emojiTab = (TextView) findViewById(R.id.emoji_tab);
        emojiQuickTab = (TextView) findViewById(R.id.emoji_quick_tab);
        expTipText = (TextView) findViewById(R.id.exp_tip);

        emojiContainer = findViewById(R.id.emoji_container);

        emojiRoot = findViewById(R.id.emoji_root);

        // Used only to measure the keyboard.
        View rootContainer = findViewById(R.id.root_container);

        initPager();

        listenKeyboardHeight(rootContainer);

        // Applies the stored height at once; adjustEmojiHeight ignores values out of range.
        adjustEmojiHeight(AccountUtil.getKeyboardHeight());
    }

    /**
     * Keyboard height is the root view height minus the bottom of the visible frame. For example,
     * 1920 − 1200 = 720 px. Only values above KEYBOARD_DEFAULT_MIN_HEIGHT count. The listener
     * removes itself after the first such value, and keeps listening if none appears.
     */
    private void listenKeyboardHeight(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int keyboardHeight = view.getRootView().getHeight() - r.bottom;
                if (keyboardHeight > AppConfig.KEYBOARD_DEFAULT_MIN_HEIGHT) {
                    //更新键盘高度
                    adjustEmojiHeight(keyboardHeight);
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older versions
                    // only have removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Accepts heights from the keyboard_height dimension up to half of WINDOW_HEIGHT, and leaves
     * the layout unchanged otherwise. For example, with WINDOW_HEIGHT 1920 the cap is 960, so 720
     * is applied if the dimension is at most 720. Both views share one params object.
     */
    private void adjustEmojiHeight(int height) {
        if (height >= getResources().getDimension(R.dimen.keyboard_height) && height <= AppConfig.WINDOW_HEIGHT / 2) {
            LinearLayout.LayoutParams containerParms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            emojiContainer.setLayoutParams(containerParms);
            emojiRoot.setLayoutParams(containerParms);
        }
    }


    private void initPager() {
        // With two pages and a limit of 1, both pages stay created.
        expressionPager.setOffscreenPageLimit(1);
        emoticonsPagerAdapter = new EmoticonsPagerAdapter(context,buildResponseMap(),null);
        expressionPager.setAdapter(emoticonsPagerAdapter);
        emoticonsPagerAdapter.setLayoutExpTip(expTipText);

        // Initial state matches page 0: only the quick tab is clickable, and the first dot is
        // selected.
        updateTabListeners();
        updateDots(0);

        expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dots are rebuilt on every page change.
                updateDots(position);

                // Only positions 0 and 1 exist; the emoji tab is highlighted on 0 and the quick
                // tab on 1.
                if (0 == position) {
                    emojiTab.setBackgroundColor(getResources().getColor(R.color.gray_light));
                    emojiTab.setTextColor(getResources().getColor(R.color.material_mask_color));

                    emojiQuickTab.setBackgroundColor(getResources().getColor(R.color.white));
                    emojiQuickTab.setTextColor(getResources().getColor(R.color.input_color));

                    updateTabListeners();
                    expTipText.setText(R.string.exp_tip);
                } else if (1 == position) {
                    emojiTab.setBackgroundColor(getResources().getColor(R.color.white));
                    emojiTab.setTextColor(getResources().getColor(R.color.input_color));
                    emojiQuickTab.setBackgroundColor(getResources().getColor(R.color.gray_light));
                    emojiQuickTab.setTextColor(getResources().getColor(R.color.material_mask_color));

                    // Mirrors updateTabListeners for page 1: only the inactive emoji tab responds
                    // to taps.
                    emojiTab.setOnClickListener(TTSView.this);
                    emojiQuickTab.setOnClickListener(null);
                    expTipText.setText(R.string.exp_text_tip);

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The adapter is created in the constructor, so these setters take effect on any built view.
     */
    public void setSendEmojiAnimListener(EmoticonsPagerAdapter.SendEmojiAnimListener sendEmojiAnimListener) {
        if (emoticonsPagerAdapter != null) {
            emoticonsPagerAdapter.setSendEmojiAnimListener(sendEmojiAnimListener);
        }

    }

    public void setKeyClickListener(EmoticonsGridAdapter.KeyClickListener keyClickListener) {
        if (emoticonsPagerAdapter != null) {
            emoticonsPagerAdapter.setKeyClickListener(keyClickListener);
        }
    }

    /**
     * Tab state for page 0, used both at start and when page 0 is selected.
     */
    private void updateTabListeners() {
        emojiTab.setOnClickListener(null);
        emojiQuickTab.setOnClickListener(TTSView.this);
    }

    /**
     * Replaces every dot each time. For example, select 1 gives an unselected dot, then a selected
     * one.
     */
    private void updateDots(int select) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View dotView = null;
            if (select == i) {
                dotView = createDot(true);
            } else {
                dotView = createDot(false);
            }
            dotsLayout.addView(dotView);
        }
    }

    private View createDot(boolean isSelected) {
        View dotLayout = LayoutInflater.from(context).inflate(R.layout.item_dot, null);
        ImageView dot = (ImageView) dotLayout.findViewById(R.id.dot);
        if (isSelected) {
            dot.setImageResource(R.drawable.dot_selected);
        } else {
            dot.setImageResource(R.drawable.dot_unselected);
        }

        return dotLayout;
    }

    /**
     * Page 0 holds fixed identifier-style names, and page 1 holds localized reply texts; items
     * appear in the order they are added. The map is also kept in emoticonsMap.
     */
    private Map<Integer,ArrayList<ChatResponseData>> buildResponseMap() {
        emoticonsMap = new HashMap<Integer, ArrayList<ChatResponseData>>();
        ArrayList<ChatResponseData> emotions0 = new ArrayList<ChatResponseData>();
        ChatResponseData emotion1 = new ChatResponseData();
        emotion1.setName("emoji_amazed");
        ChatResponseData emotion2 = new ChatResponseData();
        emotion2.setName("emoji_love");
        ChatResponseData emotion3 = new ChatResponseData();
        emotion3.setName("emoji_query");
        ChatResponseData emotion4 = new ChatResponseData();
        emotion4.setName("emoji_cry");
        ChatResponseData emotion5 = new ChatResponseData();
        emotion5.setName("emoji_wink");
        ChatResponseData emotion6 = new ChatResponseData();
        emotion6.setName("emoji_yun");
        ChatResponseData emotion7 = new ChatResponseData();
        emotion7.setName("emoji_meng");
        ChatResponseData emotion8 = new ChatResponseData();
        emotion8.setName("emoji_angry");
        ChatResponseData emotion9 = new ChatResponseData();
        emotion9.setName("emoji_fear");
        ChatResponseData emotion10 = new ChatResponseData();
        emotion10.setName("emoji_happy");
        ChatResponseData emotion11 = new ChatResponseData();
        emotion11.setName("emoji_sleep");
        ChatResponseData emotion12 = new ChatResponseData();
        emotion12.setName("emoji_sweat");
        emotions0.add(emotion1);
        emotions0.add(emotion2);
        emotions0.add(emotion3);
        emotions0.add(emotion4);
        emotions0.add(emotion5);
        emotions0.add(emotion6);
        emotions0.add(emotion7);
        emotions0.add(emotion8);
        emotions0.add(emotion9);
        emotions0.add(emotion10);
        emotions0.add(emotion11);
        emotions0.add(emotion12);
        emoticonsMap.put(0,emotions0);
        ArrayList<ChatResponseData> emotions1 = new ArrayList<ChatResponseData>();
        ChatResponseData emotion21 = new ChatResponseData();
        emotion21.setName(getResources().getString(R.string.response_1));
        ChatResponseData emotion22 = new ChatResponseData();
        emotion22.setName(getResources().getString(R.string.response_2));
        ChatResponseData emotion23 = new ChatResponseData();
        emotion23.setName(getResources().getString(R.string.response_3));
        ChatResponseData emotion24 = new ChatResponseData();
        emotion24.setName(getResources().getString(R.string.response_4));
        ChatResponseData emotion25 = new ChatResponseData();
        emotion25.setName(getResources().getString(R.string.response_5));
        ChatResponseData emotion26 = new ChatResponseData();
        emotion26.setName(getResources().getString(R.string.response_6));
        ChatResponseData emotion27 = new ChatResponseData();
        emotion27.setName(getResources().getString(R.string.response_7));
        emotions1.add(emotion21);
        emotions1.add(emotion22);
        emotions1.add(emotion23);
        emotions1.add(emotion24);
        emotions1.add(emotion25);
        emotions1.add(emotion26);
        emotions1.add(emotion27);
        emoticonsMap.put(1,emotions1);
        return emoticonsMap;
    }

    @Override
    public void onClick(View view) {
        // A tab has a listener only while it is inactive, so a tap always moves to the other page,
        // with animation.
        switch (view.getId()) {
            case R.id.emoji_tab:
                expressionPager.setCurrentItem(0, true);
                break;
            case R.id.emoji_quick_tab:
                expressionPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }
}
