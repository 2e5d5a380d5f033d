/*
 * Expandable floating menu. Tapping the menu button or its background moves two item buttons
 * between a hidden stack and a column above the button. taggleViewShowState uses menuShow to
 * choose expandMenu or collapseMenu, and each builds one AnimatorSet of translation, scale and
 * menu-button rotation. Every set shares animatorListener, which sets animating while a set runs
 * so further toggles are dropped, and swaps which of the menu button and its background is
 * visible. menuShow flips right after a set starts, so it already holds the target state while the
 * set plays.
 */
package com.velritix.family.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritix.family.R;
import com.velritix.family.util.Util;

/**
 * 功能描述: 扩张按钮
 */
public class MenuView extends FrameLayout implements View.OnClickListener {
    private ImageView itemOne;
    private ImageView itemTwo;
    private ImageView itemMenu;
    private float firstOffset;
    private ImageView itemMenuBg;
    private float secondOffset;
    /**
     * True from the start of an expand until the next collapse starts. It decides which way the
     * next toggle goes and whether the background is shown when a set ends.
     */
    private boolean menuShow;
    /**
     * Set by animatorListener from start until end or cancel. taggleViewShowState ignores calls
     * while it is true.
     */
    private boolean animating;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_menu, this);
        initViews();
    }

    private void initViews() {
        itemOne = (ImageView) findViewById(R.id.item_one);
        itemTwo = (ImageView) findViewById(R.id.item_two);
        itemMenu = (ImageView) findViewById(R.id.item_menu);
        itemMenuBg = (ImageView) findViewById(R.id.item_menu_bg);
        itemMenu.setOnClickListener(this);
        itemMenuBg.setOnClickListener(this);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        // computeOffset reads viewHeight, so it must be assigned before the offsets below.
        viewHeight = Util.getViewHeight(itemOne);
        // itemOne rises two slots and itemTwo one slot, so they end stacked above the menu button
        // in that order.
        firstOffset = computeOffset(2);
        secondOffset = computeOffset(1);
    }

    private float computeOffset(int index) {
        // Each slot is one item height plus one margin. With a height of 100 and a margin of 20,
        // index 2 gives 240 and index 1 gives 120; both are negated later to move upward.
        return (viewHeight * index) + ((getResources().getDimension(R.dimen.home_menu_margin)) * index);
    }

    private int viewHeight;

    /**
     * Only the menu button and its background toggle here, and clicks on itemOne and itemTwo fall to default. A
     * listener set on them through the getters replaces this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_menu:
            case R.id.item_menu_bg:
                taggleViewShowState();
                break;
            default:
                break;
        }
    }

    public void taggleViewShowState() {
        // Dropping a toggle mid-animation keeps menuShow in step with the screen and avoids
        // starting a second set on the same properties.
        if (animating) {
            return;
        }
        if (menuShow) {
            collapseMenu();
        } else {
            expandMenu();
        }

    }

    public ImageView getItemFrist() {
        return itemOne;
    }


    public ImageView getItemSecond() {
        return itemTwo;
    }


    /**
     * 展开
     */
    private void expandMenu() {
        //添加移动动画
        ObjectAnimator frist = createTranslateAnimator(itemOne, "translationY", 0, -firstOffset);
        // A single-value translation animates from the current translationY to the offset. itemTwo
        // starts 60 ms after itemOne, which staggers the reveal.
        ObjectAnimator second = createTranslateAnimator(itemTwo, "translationY", 60, -secondOffset);

        //添加缩放动画
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // Scale runs from 0.2 to 1.0 on an accelerating curve, so items grow slowly at first.
        // itemTwo again waits 60 ms.
        ObjectAnimator firstAlphaX = createScaleAnimator(itemOne, "scaleX", interpolator, 0, 0.2f, 1.0f);
        ObjectAnimator firstAlphaY = createScaleAnimator(itemOne, "scaleY", interpolator, 0, 0.2f, 1.0f);

        ObjectAnimator secondAlphaX = createScaleAnimator(itemTwo, "scaleX", interpolator, 60, 0.2f, 1.0f);
        ObjectAnimator secondAlphaY = createScaleAnimator(itemTwo, "scaleY", interpolator, 60, 0.2f, 1.0f);

        //添加旋转动画
        ObjectAnimator rotateAnimator = createRotationAnimator(true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimator, frist, second, firstAlphaX, firstAlphaY, secondAlphaX, secondAlphaY);

        // The set-wide 400 ms replaces every child's own duration, but start delays remain, so
        // itemTwo finishes 60 ms after the rest.
        animatorSet.setDuration(400);
        animatorSet.addListener(animatorListener);
        animatorSet.start();

        // Set after start() so that the end callback sees the expanded state and shows the
        // background.
        menuShow = true;
    }

    /**
     * View 旋转动画
     *
     * @param rotate
     */
    private ObjectAnimator createRotationAnimator(boolean rotate) {
        ObjectAnimator objectAnimator = null;
        if (rotate) {
            // Expanding turns the menu button from 0 to 90 degrees. The collapse branch gives one
            // value, so the button rotates from wherever it is back to 0.
            objectAnimator = ObjectAnimator.ofFloat(itemMenu, "rotation", 0f, 90f);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(itemMenu, "rotation", 0f);
        }
        objectAnimator.setDuration(400);
        return objectAnimator;
    }

    /**
     * 隐藏
     */
    private void collapseMenu() {
        //添加移动动画
        ObjectAnimator itemOneTranslate = createTranslateAnimator(itemOne, "translationY", 120, 0);
        // Collapse reverses the stagger. itemTwo leaves after 60 ms and moves for 260 ms, ending
        // at 320 ms; itemOne leaves after 120 ms and moves for 280 ms, ending at 400 ms.
        itemOneTranslate.setDuration(280);
        ObjectAnimator itemTwoTranslate = createTranslateAnimator(itemTwo, "translationY", 60, 0);
        itemTwoTranslate.setDuration(260);
        //添加缩小动画
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // Scale runs from its current value down to 0.2, the size expansion starts from, on a
        // decelerating curve.
        ObjectAnimator itemOneScaleX = createScaleAnimator(itemOne, "scaleX", interpolator, 120, 0.2f);
        ObjectAnimator itemOneScaleY = createScaleAnimator(itemOne, "scaleY", interpolator, 120, 0.2f);
        itemOneScaleX.setDuration(280);
        itemOneScaleY.setDuration(280);
        ObjectAnimator itemTwoScaleX = createScaleAnimator(itemTwo, "scaleX", interpolator, 60, 0.2f);
        ObjectAnimator itemTwoScaleY = createScaleAnimator(itemTwo, "scaleY", interpolator, 60, 0.2f);
        itemTwoScaleX.setDuration(260);
        itemTwoScaleY.setDuration(260);

        //添加旋转动画
        ObjectAnimator rotateAnimator = createRotationAnimator(false);
        // No set-wide duration here, so each child keeps its own timing. The rotation's 400 ms
        // ties with itemOne for the longest run.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimator, itemTwoTranslate, itemOneTranslate, itemOneScaleX, itemOneScaleY, itemTwoScaleX, itemTwoScaleY);
        animatorSet.addListener(animatorListener);
        animatorSet.start();

        // Cleared right after start, so the end callback leaves the menu button visible and the
        // background hidden.
        menuShow = false;
    }

    /**
     * 移动动画
     *
     * @param target
     * @param propertyName
     * @param delay
     * @param valuesY
     */
    private ObjectAnimator createTranslateAnimator(View target, String propertyName, int delay, float valuesY) {
        // Only the end value is given, so the animation starts from the property's current value.
        // This lets collapse reverse from wherever expand left off.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, valuesY);
        objectAnimator.setStartDelay(delay);
        return objectAnimator;

    }

    /**
     * 缩放动画
     *
     * @param target
     * @param propertyName
     * @param interpolator
     * @param delay
     * @param values
     */
    private ObjectAnimator createScaleAnimator(View target, String propertyName, TimeInterpolator interpolator, int delay, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values);
        objectAnimator.setStartDelay(delay);
        if (interpolator != null) {
            objectAnimator.setInterpolator(interpolator);
        }
        return objectAnimator;

    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            // During any run the background is hidden and the menu button is shown, so the
            // rotation can be seen.
            itemMenuBg.setVisibility(View.GONE);
            itemMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            // Only after an expand does the background replace the menu button. After a collapse,
            // the visibility set at start is kept.
            if (menuShow) {
                itemMenuBg.setVisibility(View.VISIBLE);
                itemMenu.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Clears the flag so a cancelled set does not block later toggles.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public boolean isMenuShow() {
        return menuShow;
    }
}
