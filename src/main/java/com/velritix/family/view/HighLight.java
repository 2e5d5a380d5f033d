/*
 * Builds a guide overlay that highlights chosen views inside an anchor view and draws a mask
 * around them. Each target view is stored with its rectangle relative to the anchor, and a
 * callback fills in margin and padding info for the explanation layout. The builder setters return
 * this and must be called before show(), because show() passes their values to the HighLightView
 * only once, when it creates it. show() either adds the overlay straight into the anchor or wraps
 * the anchor in a new FrameLayout, and remove() undoes whichever of the two it did.
 */
package com.velritix.family.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velritix.family.R;
import com.velritix.family.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HighLight {
    private Context context;
    /**
     * When true, show() attaches a click listener that forwards taps on the overlay to
     * clickCallback.
     */
    private boolean interceptClicks = true;
    private boolean shadowEnabled = true;
    /**
     * The constructor replaces this value with R.color.bg_dialog, so only maskColor() can set a
     * different colour.
     */
    private int maskColor = 0xb2000a10;
    private View anchorView;

    private List<ViewPosInfo> highLightInfos;

    private HighLightView highLightView;

    /**
     * Passed to the HighLightView when show() creates it, so a change after show() has no effect
     * until remove() and show() run again.
     */
    private ShapeCustom maskShape = ShapeCustom.CIRCLE;

    private boolean leftAndRight;

    public HighLight(Context context){
        this.context = context;
        highLightInfos = new ArrayList<>();
        // The cast requires an Activity context, otherwise it throws ClassCastException. By
        // default the anchor is the activity's content root.
        anchorView =  ((Activity)this.context).findViewById(android.R.id.content);
        maskColor = context.getResources().getColor(R.color.bg_dialog);
    }

    public HighLight anchor(View anchorView){
        this.anchorView = anchorView;
        return this;
    }

    public HighLight intercept(boolean intercept){
        this.interceptClicks = intercept;
        return this;
    }

    public HighLight shadow(boolean shadowEnabled){
        this.shadowEnabled = shadowEnabled;
        return this;
    }

    public HighLight maskColor(int maskColor){
        this.maskColor = maskColor;
        return this;
    }

    public HighLight maskShape(ShapeCustom maskShape){
        this.maskShape = maskShape;
        return this;
    }

    private OnClickCallback clickCallback;

    public void setOnClickCallback(OnClickCallback clickCallback){
        this.clickCallback = clickCallback;
    }

    /**
     * The view is looked up inside the current anchor, so anchor() must be called before this if a
     * custom anchor is wanted.
     */
    public HighLight addHighLight(int viewId, int infoLayout, OnPosCallback onLayoutCallback){

        ViewGroup parent = (ViewGroup) anchorView;
        View view = parent.findViewById(viewId);
        addHighLight(view, infoLayout, onLayoutCallback);

        return this;
    }

    /**
     * Recomputes each stored rectangle and calls the callback again with the same info objects, so
     * the callback overwrites its earlier values. Call this after the targets have moved or the
     * layout has changed.
     */
    public void updateInfo(){
        ViewGroup parent = (ViewGroup) anchorView;

        for(ViewPosInfo viewPosInfo : highLightInfos){
            RectF rect = new RectF(Util.getLocationInView(parent, viewPosInfo.view));
            viewPosInfo.rectF = rect;
            // For example, with a parent 1080 wide and 1920 high and a rect from left 100 to right
            // 300 with bottom 500, the arguments are leftMargin 1080-300-200=580, rightMargin 780
            // and bottomMargin 1420.
            if (viewPosInfo.onPosCallback != null) viewPosInfo.onPosCallback.getPos(parent.getWidth() - rect.right - rect.width(), parent.getWidth() - rect.right, parent.getHeight() - rect.bottom, rect, viewPosInfo.marginInfo, viewPosInfo.paddingInfo, viewPosInfo.maskerPaddingIndfo);
        }
    }

    public HighLight addHighLight(View view, int infoLayout, OnPosCallback onPosCallback){
        ViewGroup parent = (ViewGroup) anchorView;

        RectF rect = new RectF(Util.getLocationInView(parent, view));

        ViewPosInfo viewPosInfo = new ViewPosInfo();
        viewPosInfo.layoutId = infoLayout;
        viewPosInfo.rectF = rect;
        viewPosInfo.view = view;
        // A layout id of -1 means there is no explanation layout, so a null callback is only
        // allowed in that case. The check runs before anything is stored.
        if(onPosCallback == null && infoLayout != -1){
            throw new IllegalArgumentException("onPosCallback can not be null.");
        }

        MarginInfo marginInfo = new MarginInfo();
        PaddingInfo paddingInfo = new PaddingInfo();
        MaskerPaddingIndfo maskerPaddingIndfo = new MaskerPaddingIndfo();
        // The callback fills the new info objects in place, and they are stored only afterwards.
        if (onPosCallback != null) onPosCallback.getPos(parent.getWidth() - rect.right - rect.width(), parent.getWidth() - rect.right, parent.getHeight() - rect.bottom, rect, marginInfo, paddingInfo, maskerPaddingIndfo);
        viewPosInfo.marginInfo = marginInfo;
        viewPosInfo.paddingInfo = paddingInfo;
        viewPosInfo.maskerPaddingIndfo = maskerPaddingIndfo;
        viewPosInfo.onPosCallback = onPosCallback;

        highLightInfos.add(viewPosInfo);

        return this;
    }

    /**
     * The flag is used only if this call creates the overlay, because show() does nothing while
     * one already exists.
     */
    public void show(boolean leftAndRight){
        this.leftAndRight = leftAndRight;
        show();
    }

    public void show(){
        // Repeated show() calls do nothing until remove() clears highLightView.
        if(highLightView == null){
            final HighLightView view = new HighLightView(context, this, maskColor, shadowEnabled, highLightInfos, maskShape);
            view.setLeftAndRight(leftAndRight);
            // The exact simple class name is compared, so subclasses of FrameLayout go through the
            // wrapping branch.
            if(anchorView.getClass().getSimpleName().equals("FrameLayout")){
                // The overlay is added at the last index so it draws above the anchor's other
                // children.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup)anchorView).addView(view, ((ViewGroup)anchorView).getChildCount(), lp);
            }else{
                // The anchor must already have a ViewGroup parent here, otherwise indexOfChild is
                // called on null.
                FrameLayout layout = new FrameLayout(context);
                ViewGroup parent = (ViewGroup) anchorView.getParent();
                // The anchor is detached before the wrapper reuses its layout params. The wrapper
                // takes the anchor's place in the parent, and the anchor fills the wrapper.
                int index = parent.indexOfChild(anchorView);
                parent.removeView(anchorView);
                parent.addView(layout, index, anchorView.getLayoutParams());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.addView(anchorView, lp);
                // Added after the anchor so it is drawn on top of it.
                layout.addView(view);
            }

            // When interception is off, no listener is set and clickCallback is never called.
            if(interceptClicks){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null) clickCallback.onClick();
                    }
                });
            }
            highLightView = view;
        }
    }

    public void remove(){
        if(highLightView != null){
            ViewGroup parent = (ViewGroup) highLightView.getParent();
            // The parent equals the anchor only when show() took the direct-add branch.
            if(parent == anchorView) {
                parent.removeView(highLightView);
            }else {
                // unwrap the anchor from the FrameLayout added in show()
                parent.removeView(highLightView);
                // Once the overlay has been removed, the wrapper's only remaining child is the
                // anchor, which show() added first.
                View anchor = parent.getChildAt(0);
                parent.removeView(anchor);
                ViewGroup grandpaP = (ViewGroup) parent.getParent();
                int index = grandpaP.indexOfChild(parent);
                grandpaP.removeView(parent);
                // The wrapper's layout params are the anchor's original ones from show(), so the
                // anchor gets back its old position and params.
                grandpaP.addView(anchor, index, parent.getLayoutParams());
            }
            // Cleared so that a later show() builds a new overlay.
            highLightView = null;
        }
    }

    public interface OnClickCallback {
        /**
         * on high light view clicked
         */
        void onClick();
    }

    public interface OnPosCallback{
        /**
         * get view' pos info
         * @param leftMargin left to right
         * @param rightMargin right to left
         * @param bottomMargin bottom to top
         * @param rectF view location info
         * @param marginInfo self-location margin-info need u to setup
         * @param paddingInfo self-location padding-info need u to setup
         * @param maskerPaddingIndfo self-location maskPadding-info need u to setup
         */
        void getPos(float leftMargin, float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo, PaddingInfo paddingInfo, MaskerPaddingIndfo maskerPaddingIndfo);
    }

    /**
     * self-location margin-info
     * <br>use with onPosCallback</br>
     */
    public static class MarginInfo {
        public float topMargin;
        public float bottomMargin;
        public float leftMargin;
        public float rightMargin;
    }

    /**
     * self-location padding-info
     * <br>use with onPosCallback</br>
     */
    public static class PaddingInfo{
        /**
         * set padding top
         */
        public int paddingTop;
        /**
         * set padding left
         */
        public int paddingLeft;
        /**
         * set padding right
         */
        public int paddingRight;
        /**
         * set padding bottom
         */
        public int paddingBottom;
    }

    /**
     * self-location maskPadding-info
     * used with onPosCallback
     */
    public static class MaskerPaddingIndfo{
        /**
         * set maskPadding top
         */
        public float paddingTop;
        /**
         * set maskPadding left
         */
        public float paddingLeft;
        /**
         * set maskPadding right
         */
        public float paddingRight;
        /**
         * set maskPadding bottom
         */
        public float paddingBottom;
    }

    /**
     * One entry per highlighted view. rectF is relative to the anchor and is refreshed by
     * updateInfo(), and the three info objects are the ones the callback filled in.
     */
    public static class ViewPosInfo{
        public RectF rectF;
        public int layoutId = -1;// res id
        public View view;

        public MarginInfo marginInfo;// margin
        public PaddingInfo paddingInfo;//padding
        public MaskerPaddingIndfo maskerPaddingIndfo;// maskPadding
        public OnPosCallback onPosCallback;
    }

    /**
     * mask-shape
     * <li>circle</li>
     * <li>rect</li>
     */
    public enum ShapeCustom {
        RECT, CIRCLE;
    }
}
