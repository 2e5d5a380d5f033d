/*
 * A frame layout that inflates the scan-guide layout and starts a three-step animation as soon as
 * it is constructed. First one view slides in from the left, then a second slides in from the
 * right, then a third fades in, and finally the optional stop listener is told. Each step is
 * started from the previous animator's onAnimationEnd, so the order is fixed and the whole chain
 * takes three times the duration.
 */
package com.velritix.family.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velritix.family.R;
import com.velritix.family.util.Util;

public class GuideScanQrAnimView extends FrameLayout{
    private final View phoneView;
    private final View puddingView;
    private final View codeView;

    private final int phoneWidth;
    private final int puddingWidth;

    /**
     * Milliseconds for each of the three steps, so the full sequence lasts 3000 ms.
     */
    private final int duration = 1000;
    /**
     * Read only when the fade ends. Setting it right after construction works because the
     * animators run asynchronously.
     */
    private AnimStopListener listener;

    public GuideScanQrAnimView(Context context) {
        this(context, null);
    }

    public GuideScanQrAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.item_guide_scan_qr, this);

        phoneView = findViewById(R.id.guide_scan_phone);
        puddingView = findViewById(R.id.guide_scan_pudding);
        codeView = findViewById(R.id.guide_scan_code);

        phoneWidth = Util.getViewWidth(phoneView);
        puddingWidth = Util.getViewWidth(puddingView);

        FrameLayout.LayoutParams phoneLp = (LayoutParams) phoneView.getLayoutParams();
        FrameLayout.LayoutParams puddingLp = (LayoutParams) puddingView.getLayoutParams();

        // A negative margin equal to each view's own width pushes the view out by that width, so
        // it starts hidden. The slides later cancel this with translationX.
        phoneLp.rightMargin = -phoneWidth;
        puddingLp.leftMargin = -puddingWidth;

        phoneView.setLayoutParams(phoneLp);
        puddingView.setLayoutParams(puddingLp);

        // Starts the chain from the constructor, so no separate start call is needed.
        slidePudding();
    }

    private void slidePudding(){
        // The end offset is the width plus a gap. For example, a width of 200 and a margin of 16
        // give translationX 216, which undoes the -200 left margin and moves the view 16 further
        // in.
        float end = puddingWidth + getResources().getDimension(R.dimen.wave_anim_margin);
        ObjectAnimator oa = ObjectAnimator.ofFloat(puddingView, "translationX", end);
        oa.setDuration(duration);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slidePhone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oa.start();
    }

    private void slidePhone(){
        // This mirrors the pudding slide with a negative offset, because the phone was pushed out
        // on the right and has to move left to come back in.
        float end = -(phoneWidth + getResources().getDimension(R.dimen.wave_anim_margin));
        ObjectAnimator oa = ObjectAnimator.ofFloat(phoneView, "translationX", end);
        oa.setDuration(duration);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInCode();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    private void fadeInCode(){
        // Fading from 0 means the view does not flash at full opacity when it becomes visible at
        // the start.
        ObjectAnimator oa = ObjectAnimator.ofFloat(codeView, "alpha", 0f, 1.f);
        oa.setDuration(duration);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                codeView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.animStop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    public void setAnimStopListener(AnimStopListener listener){
        this.listener = listener;
    }

    public interface AnimStopListener{
        void animStop();
    }
}
