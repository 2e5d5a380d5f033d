/*
 * Attaches a HomeAnimView over an anchor view, by default the activity's content view, and removes
 * it again. show() adds it directly when the anchor's class is exactly FrameLayout. Otherwise it
 * wraps the anchor in a new FrameLayout at the anchor's place, and remove() undoes either path.
 * The other methods forward to the attached view and do nothing when none is attached.
 */
package com.velritix.family.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class HomeView {
    private Context context;
    private boolean showing;
    private View anchorView;
    private HomeAnimView animView;

    public HomeView(Context context) {
        this.context = context;
        // The cast requires an Activity context.
        anchorView = ((Activity)this.context).findViewById(android.R.id.content);
    }

    public HomeView anchor(View view) {
        anchorView = view;
        return this;
    }

    public void show() {
        if (animView == null) {
            HomeAnimView homeView = new HomeAnimView(context);
            // This compares the class name exactly, so FrameLayout subclasses take the wrapping
            // path.
            if(anchorView.getClass().getSimpleName().equals("FrameLayout")){
                 ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup)anchorView).addView(homeView, ((ViewGroup)anchorView).getChildCount(),p);
            } else {
                FrameLayout mLayout = new FrameLayout(context);
                ViewGroup parent = (ViewGroup) anchorView.getParent();
                int index = parent.indexOfChild(anchorView);
                parent.removeView(anchorView);
                // The wrapper takes the anchor's index and params. The anim view is added after
                // the anchor so it draws on top.
                parent.addView(mLayout, index, anchorView.getLayoutParams());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mLayout.addView(anchorView, params);
                mLayout.addView(homeView);
            }
            
            animView = homeView;
            showing = true;
        }
    }

    public void remove() {
        if (animView != null) {
            ViewGroup mView = (ViewGroup) animView.getParent();
            // A RelativeLayout parent or the anchor itself just drops the view. Any other parent is
            // treated as a wrapper and removed, and its first child is put back.
            if(mView instanceof RelativeLayout || mView == anchorView){
                mView.removeView(animView);
            } else {
                mView.removeView(animView);
                // Child 0 is the anchor, added to the wrapper before the anim view.
                View v = mView.getChildAt(0);
                mView.removeView(v);
                ViewGroup mLayout = (ViewGroup)mView.getParent();
                int index = mLayout.indexOfChild(mView);
                mLayout.removeView(mView);
                // The wrapper's params, originally the anchor's, go back to the anchor.
                mLayout.addView(v, index, mView.getLayoutParams());
            }
            
            animView = null;
            showing = false;
        }
    }

    public boolean isHomeAnimViewShowing() {
        return showing;
    }

    public boolean isViewOpening() {
        return animView == null ? false : animView.isViewOpening();
    }

    public void stopAnim(){
        if(animView != null){
            animView.stopAnim();
        }
    }
    public void startAnim() {
        if (animView != null) {
            animView.translationAnim();
        }
    }
    public interface OpenOtherAnimListener{
        public void handle();
        public void noHandle(View v);
    }

    public void setOpenOtherAnimListener(OpenOtherAnimListener listener){
        // A listener set before show() is dropped.
        if(animView != null){
            animView.setOpenOtherAnimListener(listener);
        }
    }
}
