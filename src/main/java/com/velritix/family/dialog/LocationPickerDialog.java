/*
 * Shows a bottom sheet with two cyclic wheels, one for a province and one for a city, and reports
 * the choice through DialogInterface listeners. The constructor loads the province list and a
 * province-to-cities map once. initViews binds the province wheel, and each time its scrolling
 * stops, refreshCityWheel rebuilds the city wheel from the map entry for the selected province.
 * The sheet slides up on open, and every close path goes through dismissWithResult, which slides
 * it down, dismisses, and then calls the listener for the result code. Callers read the choice
 * with getCurrProvince, getCurrCity or getResult.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.antistatic.spinnerwheel.AbstractWheel;
import com.antistatic.spinnerwheel.OnWheelScrollListener;
import com.antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.LocationUtil;

import java.util.Map;

@SuppressLint("NewApi")
public class LocationPickerDialog extends BaseDialog {

    /**
     * These codes are passed as the which argument to the matching listener in dismissWithResult.
     * Being 101 to 103, they stay apart from BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
     */
    public final static int DIALOG_CLICK_CHANGE_MANAGER = 101;// 设置管理
    public final static int DIALOG_CLICK_CHANGE_NAME = 102;// 重命名
    public final static int DIALOG_CLICK_DEL_MEMBER = 103;// 删除成员
    private View windowView;
    private View layoutView;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener changeManagerListener;
    private DialogInterface.OnClickListener changeNameListener;
    private DialogInterface.OnClickListener deleteMemberListener;
    /**
     * Set by the first close request and never cleared, so only the first dismissWithResult call
     * animates and notifies. Later taps, back presses or confirms during or after the exit
     * animation are ignored.
     */
    private boolean dismissing = false;

    private String[] provinces;
    /**
     * Keys are the strings in provinces. A province with no entry gives the city wheel a null
     * array, which LocationAdapter counts as zero items.
     */
    private Map<String, String[]> cityMap;
    private AbstractWheel provinceWheel, cityWheel;
    /**
     * Created once and added to the city wheel once. It reads the cityAdapter field on each call,
     * so it drives whichever adapter refreshCityWheel installed last.
     */
    private OnWheelScrollListener cityScrollListener;
    private LocationAdapter cityAdapter;

    private View confirmTimeView;

    /**
     * Starting positions for the wheels. cityIndex is reapplied every time the city wheel is
     * rebuilt, so a province change puts the city wheel back on that position.
     */
    private int provinceIndex, cityIndex;

    public LocationPickerDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        provinces = LocationUtil.getCityDatas();
        cityMap = LocationUtil.getCityDataMap();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_location_picker;
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        layoutView = findViewById(R.id.layout);
        layoutView = findViewById(R.id.layout);
        provinceWheel = (AbstractWheel) findViewById(R.id.location);
        cityWheel = (AbstractWheel) findViewById(R.id.location_add);
        confirmTimeView = findViewById(R.id.confirm_time);

        // Wires the confirm button now that confirmTimeView exists. A listener passed to
        // setConfirm before the views were built was only stored, and it gets attached here.
        setConfirm(confirmListener);

        final LocationAdapter adapter = new LocationAdapter(mContext, provinceWheel, provinces);
        provinceWheel.setCyclic(true);
        provinceWheel.setViewAdapter(adapter);
        // Drops the highlight while the province wheel moves. When the wheel stops, it restores
        // the highlight and rebuilds the city list for the province now selected.
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                adapter.beginScrolling();
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                adapter.endScrolling();
                refreshCityWheel();
            }
        });

        // This must come before refreshCityWheel, which reads provinceWheel's current item to
        // choose the city array.
        provinceWheel.setCurrentItem(provinceIndex);
        refreshCityWheel();

        // Tapping the dimmed area outside the sheet closes with result 3, the plain-dismiss case.
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        windowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        layoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // taps inside the sheet are consumed and do not dismiss
            }
        });

        // The cancel button also uses result 3, not 2, so cancelListener fires here only when the
        // inherited mDismissIsCancel flag is set.
        findViewById(R.id.cancel_time).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });

        // Slides the sheet up from one window height below its place to rest over 500 ms. With
        // tension 1, the overshoot interpolator carries it slightly past its resting spot before
        // it settles.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", AppConfig.WINDOW_HEIGHT, 0);
        animator.setInterpolator(new OvershootInterpolator(1));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Replaces the city adapter instead of updating it, because the item array changes with the
     * province. For example, a province whose entry holds 12 cities gives a cyclic wheel of 12
     * items.
     */
    private void refreshCityWheel() {
        cityAdapter = new LocationAdapter(mContext, cityWheel, cityMap
                .get(provinces.clone()[provinceWheel.getCurrentItem()]));
        cityWheel.setCyclic(true);
        cityWheel.setViewAdapter(cityAdapter);
        // Adds the listener only once, since adding it on every refresh would stack several
        // listeners on the same wheel.
        if (cityScrollListener == null) {
            cityScrollListener = new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    cityAdapter.beginScrolling();
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    cityAdapter.endScrolling();
                }
            };
            cityWheel.addScrollingListener(cityScrollListener);
        }

        cityWheel.setCurrentItem(cityIndex);
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Result 1 means confirm, 2 means cancel, the three member-action constants go to their own
     * listeners, and anything else (3 here) is a plain dismiss. The listener runs only after the
     * slide-down animation ends and dismiss() has been called, so handlers see a dialog that is
     * already closed.
     */
    private void dismissWithResult(final int result) {
        if (!dismissing) {
            dismissing = true;

            // Reverses the entry animation: the sheet moves down by one window height, and the
            // anticipate interpolator pulls it back slightly first.
            ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
            animator.setInterpolator(new AnticipateInterpolator(1));
            animator.setDuration(500);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator arg0) {
                }

                public void onAnimationRepeat(Animator arg0) {
                }

                public void onAnimationEnd(final Animator arg0) {
                    dismiss();
                    if (result == 1) {
                        if (confirmListener != null) {
                            confirmListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    } else if (result == 2) {
                        if (cancelListener != null) {
                            cancelListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    } else if (result == DIALOG_CLICK_CHANGE_MANAGER) {
                        if (changeManagerListener != null) {
                            changeManagerListener.onClick(LocationPickerDialog.this, DIALOG_CLICK_CHANGE_MANAGER);
                        }
                    } else if (result == DIALOG_CLICK_CHANGE_NAME) {
                        if (changeNameListener != null) {
                            changeNameListener.onClick(LocationPickerDialog.this, DIALOG_CLICK_CHANGE_NAME);
                        }
                    } else if (result == DIALOG_CLICK_DEL_MEMBER) {
                        if (deleteMemberListener != null) {
                            deleteMemberListener.onClick(LocationPickerDialog.this, DIALOG_CLICK_DEL_MEMBER);
                        }
                    } else {
                        // A plain dismiss is reported as a cancel only when the inherited
                        // mDismissIsCancel flag is set.
                        if (mDismissIsCancel && cancelListener != null) {
                            cancelListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                }

                public void onAnimationCancel(Animator arg0) {
                }
            });

        }
    }

    /**
     * Joins the two names with no separator. For example, province "P" with city "C" gives "PC",
     * and a failed city lookup gives just "P".
     */
    public String getResult() {
        return getCurrProvince() + getCurrCity();
    }

    public String getCurrProvince() {
        String province = "";
        // Any failure is swallowed and the empty string returned, for example a null provinceWheel
        // before initViews.
        try {
            province = provinces[provinceWheel.getCurrentItem()];
        } catch (Exception e) {
        }
        return province;
    }

    public String getCurrCity() {
        String city = "";
        try {
            // Looks up the selected province's city array and indexes it by the city wheel
            // position. A missing map entry or an out-of-range index throws, is caught, and leaves
            // the empty string.
            city = cityMap.get(provinces[provinceWheel.getCurrentItem()])[cityWheel.getCurrentItem()];
        } catch (Exception e) {
        }
        return city;
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setChangeManager(DialogInterface.OnClickListener listener) {
        changeManagerListener = listener;
    }

    public void setChangeName(DialogInterface.OnClickListener listener) {
        changeNameListener = listener;
    }

    public void setDeleteMem(DialogInterface.OnClickListener listener) {
        deleteMemberListener = listener;
    }

    /**
     * Always stores the listener, but attaches the click handler only if the views exist;
     * otherwise initViews attaches it later. The handler closes with result 1, which calls the
     * listener with BUTTON_POSITIVE.
     */
    public void setConfirm(android.content.DialogInterface.OnClickListener listener) {
        confirmListener = listener;
        if (confirmTimeView != null) {
            confirmTimeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismissWithResult(1);
                }
            });
        }
    }

    /**
     * Text adapter used by both wheels. It renders items from its own array and styles the wheel's
     * current item as selected.
     */
    class LocationAdapter extends AbstractWheelTextAdapter {
        private boolean scrolling = false;
        private AbstractWheel wheel;
        private String[] items;

        protected LocationAdapter(Context context, AbstractWheel wheel, String[] items) {
            super(context, R.layout.item_location_picker, NO_RESOURCE);
            this.wheel = wheel;
            this.items = items;
        }

        /**
         * Flipping the flag and notifying a data change makes the wheel redraw. So the current
         * item regains its highlight when scrolling stops, and beginScrolling removes it as
         * scrolling starts.
         */
        public void endScrolling() {
            scrolling = false;
            super.notifyDataChangedEvent();
        }

        public void beginScrolling() {
            scrolling = true;
            super.notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(items[index]);
            // highlight the selected item only while the wheel is at rest
            if (!scrolling && index == wheel.getCurrentItem()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.blue));
                textView.setTextSize(18);
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
                textView.setTextSize(14);
            }

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Item text is written straight onto R.id.text in getItem, so this text hook of the
            // base adapter returns empty.
            return "";
        }

        @Override
        public int getItemsCount() {
            try {
                // Null items, as when a province has no city entry, give an empty wheel.
                if (items != null) {
                    return items.length;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
