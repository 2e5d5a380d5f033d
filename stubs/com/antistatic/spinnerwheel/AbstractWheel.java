// Stand-in for android-spinnerwheel AbstractWheel: a view showing the items of a WheelViewAdapter that the
// user drags or flings (Scroller) and that comes to rest on an item, optionally cyclic.
package com.antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends View {

    protected static final int VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    private static final int FRAME_MILLIS = 16;
    private static final int MSG_SCROLL = 0;
    private static final int MSG_JUSTIFY = 1;

    protected int currentItem;
    protected boolean cyclic;
    protected WheelViewAdapter viewAdapter;
    /** Distance the items are moved from the rest position of currentItem, within half an item. */
    protected int scrollingOffset;
    /** Holds the item views built around currentItem; firstItemIndex is the (unwrapped) index of the first. */
    protected LinearLayout itemsLayout;
    protected int firstItemIndex;
    protected int itemDimension;

    private boolean scrolling;
    private boolean flinging;
    private float lastTouchedPosition;
    private int lastScrollPosition;
    private final List<View> recycledItems = new ArrayList<View>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
            invalidate();
        }
    };

    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int position = scroller.getCurrY();
            int delta = lastScrollPosition - position;
            lastScrollPosition = position;
            if (delta != 0) {
                doScroll(delta);
            }
            if (Math.abs(position - scroller.getFinalY()) < 1) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                sendEmptyMessageDelayed(msg.what, FRAME_MILLIS);
            } else if (msg.what == MSG_SCROLL) {
                flinging = false;
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(getFlingVelocity(velocityX, velocityY));
                return true;
            }
        });
        itemsLayout = createItemsLayout();
    }

    /** A linear layout along the wheel's axis. */
    protected abstract LinearLayout createItemsLayout();

    /** Measures and lays out itemsLayout for the current size, and sets itemDimension. */
    protected abstract void layoutItems();

    /** Touch position along the wheel's axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    protected abstract float getFlingVelocity(float velocityX, float velocityY);

    /** Size of one item along the axis, never 0. */
    protected int getItemDimension() {
        return itemDimension > 0 ? itemDimension : 1;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        recycledItems.clear();
        scrollingOffset = 0;
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuildItems();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index != currentItem) {
            currentItem = index;
            scrollingOffset = 0;
            rebuildItems();
            invalidate();
        }
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Builds the views of the items around currentItem, reusing the views of the last build.
     */
    protected void rebuildItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            recycledItems.add(child);
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        if (count > 0) {
            int half = VISIBLE_ITEMS / 2 + 1;
            int first = cyclic ? currentItem - half : Math.max(0, currentItem - half);
            int last = cyclic ? currentItem + half : Math.min(count - 1, currentItem + half);
            firstItemIndex = first;
            for (int i = first; i <= last; i++) {
                int index = wrap(i, count);
                View convert = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
                View view = viewAdapter.getItem(index, convert, itemsLayout);
                if (view != null) {
                    itemsLayout.addView(view);
                }
            }
        }
        layoutItems();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedPosition = getMotionEventPosition(event);
                scroller.forceFinished(true);
                animationHandler.removeMessages(MSG_SCROLL);
                animationHandler.removeMessages(MSG_JUSTIFY);
                flinging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (getMotionEventPosition(event) - lastTouchedPosition);
                if (distance != 0) {
                    startScrolling();
                    doScroll(distance);
                    lastTouchedPosition += distance;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flinging) {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void fling(float velocity) {
        flinging = true;
        startScrolling();
        lastScrollPosition = 0;
        scroller.forceFinished(true);
        scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
        animationHandler.removeMessages(MSG_JUSTIFY);
        animationHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * Moves the items by delta; whenever they pass half an item the next one becomes current.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int size = getItemDimension();
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / size);
        int position = currentItem - steps;
        if (cyclic) {
            position = wrap(position, count);
        } else {
            position = Math.max(0, Math.min(count - 1, position));
            steps = currentItem - position;
        }
        scrollingOffset -= steps * size;
        if (!cyclic) {
            scrollingOffset = Math.max(-size, Math.min(size, scrollingOffset));
        }
        if (position != currentItem) {
            currentItem = position;
            rebuildItems();
        }
        invalidate();
    }

    /**
     * Scrolls the rest of the way onto currentItem, then tells the listeners that scrolling ended.
     */
    private void justify() {
        if (Math.abs(scrollingOffset) > 1) {
            startScrolling();
            lastScrollPosition = 0;
            scroller.forceFinished(true);
            scroller.startScroll(0, 0, 0, scrollingOffset, SCROLL_DURATION);
            animationHandler.sendEmptyMessage(MSG_JUSTIFY);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
