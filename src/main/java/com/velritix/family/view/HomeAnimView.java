/*
 * Hosts a drop-down panel that sits mostly above its top edge with a strip of marginLength pixels
 * showing, bobs it with a repeating animation, and lets the user drag it by its top margin. A
 * touch-down stops the bob and calls the listener's handle(). A move sets the margin from the raw
 * finger Y within limits. Release snaps the panel to the shown or hidden margin by the last
 * direction and restarts the bob. viewOpening holds the current snapped state, and wasOpened, once
 * set by the first show, decides whether hiding notifies the listener.
 */
package com.velritix.family.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velritix.family.R;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Util;

public class HomeAnimView extends FrameLayout {

    private final View otherAnimView;

    private ObjectAnimator translationAnimator;

    private FrameLayout.LayoutParams layoutParams;

    private int viewHeight;
    /** 手指露出的条的长度 **/
    private int marginLength = 130;
    private int shownMarginTop;
    private int hiddenMarginTop;
    private int downThreshold;

    private boolean viewOpening;
    private boolean wasOpened;

    private HomeView.OpenOtherAnimListener openListener;

    public HomeAnimView(Context context) {
        super(context);
        inflate(context, R.layout.item_home_anim, this);

        otherAnimView = findViewById(R.id.other_anim_view);
        otherAnimView.setOnTouchListener(touchListener);
        // This replaces the default of 130 and must come before initMargins, which derives
        // hiddenMarginTop from it.
        marginLength = getResources().getDimensionPixelOffset(R.dimen.home_anim_margin_len);
        initMargins();
    }

    private void initMargins() {
        viewHeight = Util.getViewHeight(otherAnimView);
        layoutParams = (FrameLayout.LayoutParams)otherAnimView.getLayoutParams();
        shownMarginTop = getResources().getDimensionPixelOffset(R.dimen.home_anim_margin_top);
        // With viewHeight 400 and marginLength 130 this gives -270, leaving 130px in view.
        hiddenMarginTop = - viewHeight + marginLength;
        // Shown margin 50 with height 400 gives 450, the raw Y past which downward drags are
        // ignored.
        downThreshold = shownMarginTop + viewHeight;
        MLog.logd("view height:" + viewHeight + ";margin top:" + hiddenMarginTop);
        setMarginTop(hiddenMarginTop);
        //开始动画
        translationAnim();
    }

    /**
     * Receives the raw finger Y, not a margin. With marginLength 130, a finger at Y 100 blocks the
     * move.
     */
    private boolean canMoveUp(int marginBottom) {
        return marginBottom > marginLength;
    }

    private boolean canMoveDown(int marginBottom) {
        return marginBottom < downThreshold;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        private boolean movingUp;
        public float currentY;
        public float downY;
        public int translationOffset;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAnim();
                    downY = event.getRawY();
                    // The flag starts as the opposite of the current state, so a tap with no
                    // movement snaps back to where the panel already was.
                    movingUp = !viewOpening;
                    if (openListener != null) {
                        openListener.handle();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentY = event.getRawY();
                    // Direction is measured from the down point, not from the previous move event.
                    if (currentY - downY > 0) {
                        movingUp = false;
                        if (!canMoveDown((int)currentY)) {
                            MLog.logd("can not translation down");
                            break;
                        }
                    } else {
                        movingUp = true;
                        if (!canMoveUp((int)currentY)) {
                            MLog.logd("can not translation up");
                            break;
                        }
                    }
                    // With Y 500, hidden margin -270 and height 400, the margin becomes 500 - 270
                    // - 100 = 130.
                    translationOffset = (int)(currentY + hiddenMarginTop - viewHeight / 4);
                    setMarginTop(translationOffset);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (movingUp) {
                        hideOther();
                    } else {
                        showOther();
                    }
                    translationAnim();
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener.
            return true;
        }
    };

    public void translationAnim() {
        // The animator is built once and reused. It moves the panel 0→20→0px over 1s after a 100ms
        // delay and repeats.
        if (translationAnimator == null) {
            translationAnimator = ObjectAnimator.ofFloat(otherAnimView, "translationY", 0, 20, 0);
            translationAnimator.setDuration(1000);
            translationAnimator.setStartDelay(100);
            translationAnimator.setRepeatCount(Integer.MAX_VALUE);
        }

        translationAnimator.start();
    }

    public void stopAnim() {
        if (translationAnimator != null){
            // end() jumps to the final value, so the panel rests at translation 0.
            translationAnimator.end();
        }
    }

    private void hideOther() {
        setMarginTop(hiddenMarginTop);
        viewOpening = false;
        // The listener is told only after the panel has been opened at least once.
        if (wasOpened && openListener != null) {
            openListener.noHandle(otherAnimView);
        }
    }

    private void showOther() {
        setMarginTop(shownMarginTop);
        viewOpening = true;
        wasOpened = true;
        if (openListener != null) {
            openListener.noHandle(otherAnimView);
        }
    }

    private void setMarginTop(int topMargin) {
        layoutParams.topMargin = topMargin;
        // The same params object is reapplied so the new margin triggers a layout.
        otherAnimView.setLayoutParams(layoutParams);
    }

    public boolean isViewOpening() {
        return viewOpening;
    }

    public void setOpenOtherAnimListener(HomeView.OpenOtherAnimListener listener) {
        this.openListener = listener;
    }
}
