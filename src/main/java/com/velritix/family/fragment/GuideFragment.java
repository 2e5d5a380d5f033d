/*
 * Shows one page of a four-page guide, choosing the layout from the integer argument
 * "EXTRA_FRAGMENT_ITEM" read in onCreate, and plays that layout's frame animation. The animation
 * starts when the view is created and on resume, stops on pause, and replays through GuideHandler
 * when the fragment is unhidden: the image is hidden, then after 500 ms the animation is stopped
 * and started again. Only the fourth page wires a finish button, which stores a completion flag
 * through DBUtil and then routes to the QR scan, home or login screen depending on the account
 * state.
 */
package com.velritix.family.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velritix.family.BaseFragment;
import com.velritix.family.R;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.DBUtil;
import com.velritix.family.util.IntentUtil;

import java.lang.ref.WeakReference;

public class GuideFragment extends BaseFragment {

    /**
     * Created with the fragment, so it exists before onHiddenChanged can post to it; onDestroy
     * clears its queue.
     */
    private final GuideHandler handler = new GuideHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which branches on position; Bundle.getInt returns 0 when
        // the key is missing, which selects the first page.
        position = getArguments().getInt("EXTRA_FRAGMENT_ITEM");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        // Only the first page loops (setOneShot(false)); pages 1 to 3 play their frames once and
        // stop on the last one.
        if (position == 0) {
            rootView = inflater.inflate(R.layout.frag_guide_one, container, false);
            guideImage = ((ImageView) rootView.findViewById(R.id.guide_anim));
            animation = (AnimationDrawable) guideImage.getDrawable();
            animation.setOneShot(false);
        } else if (position == 1) {
            rootView = inflater.inflate(R.layout.frag_guide_two, container, false);
            guideImage = ((ImageView) rootView.findViewById(R.id.guide_anim));
            animation = (AnimationDrawable) guideImage.getDrawable();
            animation.setOneShot(true);
        } else if (position == 2) {
            rootView = inflater.inflate(R.layout.frag_guide_three, container, false);
            guideImage = ((ImageView) rootView.findViewById(R.id.guide_anim));
            animation = (AnimationDrawable) guideImage.getDrawable();
            animation.setOneShot(true);
        } else if (position == 3) {
            rootView = inflater.inflate(R.layout.frag_guide_four, container, false);
            guideImage = ((ImageView) rootView.findViewById(R.id.guide_anim));
            animation = (AnimationDrawable) guideImage.getDrawable();
            animation.setOneShot(true);

            // Only page 3 has this button, so only that page can leave the guide.
            rootView.findViewById(R.id.btn_finish_guide).
                    setOnClickListener(finishClickListener);

        }
        // Hidden first, but startAnimation sets it visible again as soon as an animation drawable
        // was found.
        guideImage.setVisibility(View.INVISIBLE);
        startAnimation();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Replays only when the fragment becomes shown and is visible; hiding sends nothing, and
        // onPause handles stopping.
        if (!hidden && isVisible()) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Page index 0 to 3 that selects the layout; animation and guideImage are set in onCreateView
     * and then used by the lifecycle methods and the handler.
     */
    private int position;
    private AnimationDrawable animation = null;
    private ImageView guideImage = null;

    /**
     * Static and holding only a weak reference, so messages waiting in the queue do not keep the
     * fragment reachable.
     */
    static class GuideHandler extends Handler {

        private WeakReference<GuideFragment> fragmentRef;

        public GuideHandler(GuideFragment fragment) {
            this.fragmentRef = new WeakReference<GuideFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final GuideFragment fragment = fragmentRef.get();
            if (1 == msg.what) {
                // Hide the image, then restart the animation after a short delay
                fragment.guideImage.setVisibility(View.INVISIBLE);
                // Stopping before starting rewinds the drawable, so a one-shot animation that has
                // already finished plays again from its first frame.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.stopAnimation();
                        fragment.startAnimation();
                    }
                }, 500);
            }
        }
    }

    /**
     * Makes the image visible before starting so the frames show; it does nothing while no
     * animation is loaded.
     */
    private void startAnimation() {
        if (null == animation) return;
        guideImage.setVisibility(View.VISIBLE);
        animation.start();
    }

    /**
     * Reverses startAnimation and hides the image again, so a paused page shows no frozen frame.
     */
    private void stopAnimation() {
        if (null == animation) return;
        animation.stop();
        guideImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and Runnable, so a delayed replay cannot run
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A logged-in account with zero masters goes to the QR scan screen (argument 3), a logged-in
     * account with one or more masters goes to home, and anyone else goes to login. The host
     * activity is then finished. If any of these calls throws, the exception is printed and the
     * activity stays open.
     */
    private void finishGuide() {
        try {
            if (AccountUtil.isLogin()) {
                if (0 == AccountUtil.getMasterCount()) {
                    IntentUtil.startGuideScanQrInfoActivity(getActivity(), 3);
                } else {
                    IntentUtil.showHomeActivity(getActivity());
                }
            } else {
                IntentUtil.showLoginActivity(getActivity());
            }
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is saved before navigating, so it is stored even if finishGuide fails.
            DBUtil.saveGuideToDB("FALG_GUIDE_FINISH");
            finishGuide();
        }
    };
}
