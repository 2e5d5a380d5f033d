/*
 * Horizontal scroll view that reports a scroll state of touch-scroll, fling or idle to a listener.
 * Each touch move marks TOUCH_SCROLL. On finger-up, scrollChecker reads the scroll position
 * through the handler every 30 ms, reporting FLING while the position still changes and IDLE once
 * two reads match. setHandler must be called first; without a handler no polling takes place.
 */
package com.velritix.family.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 功能描述: 自定义的ScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {


    /**
     * 滑动状态
     */
    public enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface ScrollViewListener{
        void onScrollChanged(ScrollType scrollType);
    }

    private Handler handler;


    //滑动时，检测后一次坐标
    private int lastScrollX=-9999999;

    private ScrollType scrollType=ScrollType.IDLE;

    private int scrollCheckDelay=30;

    private ScrollViewListener scrollListener;



    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP and ACTION_MOVE are handled here; every event still reaches the
                // superclass.
                if(handler!=null)
                    handler.post(scrollChecker);
                break;
            case MotionEvent.ACTION_MOVE:
                setScrollType(ScrollType.TOUCH_SCROLL);
                if(scrollListener!=null)
                    scrollListener.onScrollChanged(getScrollType());
                if (handler!=null) {
                    // A new drag stops polling left over from an earlier release, so its FLING or
                    // IDLE reports cannot interleave with TOUCH_SCROLL.
                    handler.removeCallbacks(scrollChecker);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }



    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {

            int newPosition = getScrollX();
            // Two equal reads 30 ms apart mean scrolling has stopped. For example, 480 then 480
            // gives IDLE and ends polling, while 480 then 512 gives FLING and schedules another
            // read.
            if ( lastScrollX == newPosition) {
                setScrollType(ScrollType.IDLE);
                if(scrollListener!=null)
                    scrollListener.onScrollChanged(getScrollType());
                handler.removeCallbacks(this);
            } else {
                setScrollType(ScrollType.FLING);
                if(scrollListener!=null)
                    scrollListener.onScrollChanged(getScrollType());
                lastScrollX=getScrollX();
                handler.postDelayed(this, scrollCheckDelay);
            }

        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(MyHorizontalScrollView.ScrollViewListener scrollViewListener){
        this.scrollListener=scrollViewListener;
    }

    public ScrollType getScrollType() {
        return scrollType;
    }

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
    }
}
