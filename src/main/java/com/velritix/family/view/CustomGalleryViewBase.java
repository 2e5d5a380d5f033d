/*
 * Shows a horizontally scrolling strip of items that slides in from the top, keeps one item
 * highlighted and centered, and slides away again. build lays out the children as a leading
 * spacer, one inflated view per list item, an add button and a trailing spacer, so item children
 * sit at indices 1 to n. A tap on an item, setScrollToIndex, the first pre-draw pass and the
 * scroll view going idle all go through the same item click handler, which restyles the items,
 * records the selection and scrolls it to the middle. show and dismiss animate the strip, and a
 * Handler staggers the drop-in and title fade-in of the items around the selection. Subclasses
 * supply the layout, holders, selection test and initial item.
 */
package com.velritix.family.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.Holders.GalleryHolderBase;
import com.velritix.family.util.Holders.MasterHolder;
import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Util;
import com.velritix.family.util.ViewUtil;
import com.velritix.family.view.MyHorizontalScrollView.ScrollType;
import com.velritix.family.view.MyHorizontalScrollView.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomGalleryViewBase<T> extends RelativeLayout implements Callback,
    OnClickListener {

  protected MyHorizontalScrollView mHsLayoutMaster;
  protected LinearLayout mLayoutMaster;
  private List<GalleryHolderBase<T>> unselectedHolders;

  private boolean isShowing;
  private View currentView;
  private int currentIndex;
  private long lastDismissTime;
  /**
   * Width of each spacer view: two thirds of the window width by integer division (1080 gives 720,
   * 1000 gives 666). It is shared by all instances and recomputed by initWindowSize while it is
   * zero.
   */
  private static int spacerWidth = AppConfig.WINDOW_WIDTH / 3 * 2;

  /**
   * Set just before every programmatic performClick so the item click handler does not treat the
   * click as a repeat tap that dismisses; the handler clears it again.
   */
  private boolean isAutoScrolling;

  private Handler handler;
  private OnItemClickLis<T> onItemClickListener;
  private GalleryHolderBase<T> selectedHolder;
  protected boolean isShowOffline;
  protected boolean isSmallIcon;
  private OnDismissListener onDismissListener;

  /**
   * Last selected MasterDetail. Its id is compared to detect a second tap on the same item, and it
   * is passed to the dismiss listener.
   */
  private MasterDetail currentMaster;

  public interface OnDismissListener {
    void onDismiss(MasterDetail master);
  }

  public void setOnItemClickLis(OnItemClickLis<T> lis) {
    this.onItemClickListener = lis;
  }

  public static interface OnItemClickLis<T> {
    void onItemClick(View view, T data);
  }

  /**
   * Calls initWindowSize after delegating, so spacerWidth is set before any spacer is built.
   */
  public CustomGalleryViewBase(Context context) {
    this(context, null);
    initWindowSize();
  }

  public CustomGalleryViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOnClickListener(this);
    // The root view dismisses itself on click, so a tap outside the items hides the strip.
    inflate(context, R.layout.select_master, this);
    handler = new Handler(this);

    mHsLayoutMaster = ((MyHorizontalScrollView) findViewById(R.id.hs_layout_master));
    mHsLayoutMaster.setHorizontalFadingEdgeEnabled(false);
    mHsLayoutMaster.setOverScrollMode(View.OVER_SCROLL_NEVER);
    mLayoutMaster = (LinearLayout) findViewById(R.id.layout_master);

    mHsLayoutMaster.setOnScrollStateChangedListener(new ScrollViewListener() {
      @Override
      public void onScrollChanged(ScrollType scrollType) {
        try {
          if (scrollType == ScrollType.IDLE) {
            View minView = null;
            int count = mLayoutMaster.getChildCount();
            // With n items the children number n + 3, so the loop below visits only indices 1..n
            // and skips both spacers and the add view; for example, 3 items give a count of 6 and
            // i = 1, 2, 3.
            int distance = AppConfig.WINDOW_WIDTH;
            // 第一个和最后一个为spacerView
            for (int i = 1; i < count - 2; i++) {
              View childAt = mLayoutMaster.getChildAt(i);
              int[] location = new int[2];
              childAt.getLocationOnScreen(location);
              // Distance from the item's left edge to the screen center; the item with the
              // smallest distance gets clicked, which scrolls it to the middle.
              int targetDistance = Math.abs(location[0] - AppConfig.WINDOW_WIDTH / 2);
              if (distance > targetDistance) {
                distance = targetDistance;
                minView = childAt;
              }
            }
            CustomGalleryViewBase.this.isAutoScrolling = true;
            if (minView != null) {
              minView.performClick();
            }

          }
        } catch (Exception e) {
        }

      }
    });
  }

  public void setScrollToIndex(int index) {
    try {
      // The +1 skips the leading spacer. An index with no child leaves childAt null, and the
      // resulting exception is caught, so nothing changes.
      View childAt = mLayoutMaster.getChildAt(index + 1);
      CustomGalleryViewBase.this.isAutoScrolling = true;
      childAt.performClick();
    } catch (Exception e) {
    }

  }

  /**
   * 是否显示
   */
  public boolean isViewShowing() {
    return isShowing;
  }

  public void setHandler(Handler handler) {
    mHsLayoutMaster.setHandler(handler);
  }

  public void updateCurrentItem(T item) {

  }

  public void build(List<T> list) {
    // An empty or null list returns early and leaves the existing children in place.
    if (list == null || list.isEmpty()) {
      MLog.logd("CustomGalleryViewBase", "build masters is null,return");
      return;
    }
    if (mLayoutMaster == null) {
      MLog.logd("CustomGalleryViewBase", "build masters mLayoutMaster is null,return");
      return;
    }
    try {
      mLayoutMaster.removeAllViews();
      T selIdentifier = getInitSelectedItem();
      mLayoutMaster.addView(createSpacerView());
      int i = 0;
      for (T t : list) {
        View childView = createItemView(t);
        if (isCurrentSelectedItem(t, selIdentifier)) {
          currentView = childView;
          // Here currentIndex counts list items from 0; the pre-draw click below replaces it with
          // the child index.
          currentIndex = i;
        }
        i++;
        mLayoutMaster.addView(childView);
      }

      // 选中视图view尺寸大小会在onMeasure之后算出来，所以在下一渲染帧调用
      if (currentView != null)
      currentView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          // The listener removes itself so it runs only once. Returning false cancels this drawing
          // pass, so the next frame is drawn with the selection already scrolled to the center.
          currentView.getViewTreeObserver().removeOnPreDrawListener(this);
          isAutoScrolling = true;
          currentView.performClick();
          return false;
        }
      });
      // The add view is always appended, even when it is hidden, so the children keep the n + 3
      // shape that the idle-scroll loop relies on.
      View addView = createAddView();
      mLayoutMaster.addView(addView);
      if (!needAdd()) {// 特殊情况，不需要显示加按钮但是占位
        addView.setVisibility(View.INVISIBLE);
      }
      // The trailing spacer gives the last items enough room on the right to be scrolled to the
      // center.
      mLayoutMaster.addView(createSpacerView());
    } catch (Exception e) {
      MLog.loge("CustomGalleryViewBase", e);
    }
  }

  public abstract boolean needAdd();

  public abstract boolean isCurrentSelectedItem(T id, T selId);

  public abstract int getItemLayoutId();

  public abstract GalleryHolderBase<T> getItemHolder(View item);

  public abstract void updateView(View view, T t);

  public abstract void refleshItemView(boolean select, View v);

  /**
   * Inflates one item with equal weight and fills it through updateView. Its click listener is the
   * single place where selection, styling and scroll position change. Returns null if inflation or
   * setup throws.
   */
  private View createItemView(T t) {
    View itemView = null;
    try {
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
      params.weight = 1.0f;
      final LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View finalView = inflater.inflate(getItemLayoutId(), null);
      itemView = finalView;
      itemView.setLayoutParams(params);
      itemView.setPadding(10, 0, 10, 0);

      updateView(itemView, t);

      itemView.setOnClickListener(new OnClickListener() {
        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public void onClick(View view) {
          // 相同点击关闭
          if (t instanceof MasterDetail) {
            // A user tap, not an auto-scroll, on the master already selected while the strip is
            // showing closes the strip and does nothing else.
            if (currentMaster != null) {
              if (!isAutoScrolling && ((MasterDetail) t).getId() == currentMaster.getId()
                  && isShowing) {
                dismiss();
                return;
              }
            }
          }

          isAutoScrolling = false;

          if (onItemClickListener != null) {
            onItemClickListener.onItemClick(finalView, t);
          }

          final int childCount = mLayoutMaster.getChildCount();
          int leftWidth = 0;
          int width = 0;
          boolean itemExist = false;

          // Rebuilt on every click, so it holds only the items that are unselected after this
          // click.
          unselectedHolders = new ArrayList<GalleryHolderBase<T>>();
          for (int i = 0; i < childCount; i++) {// 找到选中item位置
            View v = mLayoutMaster.getChildAt(i);
            GalleryHolderBase<T> holder = (GalleryHolderBase<T>) getItemHolder(v);
            // Children with no holder or no data add their width while the selection is still to
            // the right. An unmeasured child (width 0) counts as spacerWidth.
            if (holder == null || holder.data == null) {
              if (!itemExist) {
                leftWidth +=
                    v.getWidth() == 0 ? spacerWidth : v.getWidth();
              }
              continue;
            }
            /**
             * 传入数据与holder的data相同时视为选中项
             */
            if (holder != null && isCurrentSelectedItem(holder.data, t)) {
              // Once the selected item is found, later widths no longer add to leftWidth.
              itemExist = true;
              if(t instanceof MasterDetail){
                currentMaster = (MasterDetail) t;
              }
              selectedHolder = holder;
              holder.avaterIV.setAlpha(255);
              holder.avaterIV.setScaleX(1.0f);
              holder.avaterIV.setScaleY(1.0f);
              holder.titleTV.setTextColor(getResources().getColor(R.color.white));
              holder.titleTV.setTextSize(15);
              // 当前选中项宽度
              width = Util.getViewWidth(v);
              // currentIndex becomes the child index, which show uses to find the neighbours it
              // animates.
              currentView = v;
              currentIndex = i;

              refleshItemView(true, v);
              continue;
            }
            /**
             * 非选中button视图改变
             */
            unselectedHolders.add(holder);
            holder.avaterIV.setAlpha(130);
            holder.avaterIV.setScaleX(0.8f);
            holder.avaterIV.setScaleY(0.8f);
            holder.titleTV.setTextColor(getResources().getColor(R.color.trans_white_60));
            holder.titleTV.setTextSize(11);

            refleshItemView(false, v);
            // 计算选中左边所有item条目的宽
            if (!itemExist) {
              leftWidth += Util.getViewWidth(v);
            }
          }
          // Runs after the holders are collected, because the online state is applied to
          // selectedHolder and unselectedHolders.
          updateMasterOnlineState();

          MLog.logd("CustomGalleryViewBase", "left:" + leftWidth + ";scrollx:"
              + (leftWidth - (AppConfig.WINDOW_WIDTH / 2 - width / 2)));
          // Centers the selection. With a window width of 1080, a 720 spacer, one 200 px item
          // before it and a selected width of 200, leftWidth is 920 and the scroll is 920 - (540 -
          // 100) = 480.
          mHsLayoutMaster.scrollTo(leftWidth - (AppConfig.WINDOW_WIDTH / 2 - width / 2), 0);

        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      itemView = null;
    }

    return itemView;
  }

  // 比实际左边空出
  private View createSpacerView() {
    // Ensures spacerWidth is nonzero before it is used as the spacer's width.
    initWindowSize();
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(spacerWidth,
            LayoutParams.MATCH_PARENT);
    LinearLayout spacer = new LinearLayout(getContext());
    spacer.setLayoutParams(params);
    return spacer;
  }

  private View createAddView() {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.LEFT;

    ImageView imageView = new ImageView(getContext());
    imageView.setLayoutParams(params);
    imageView.setImageResource(R.drawable.sel_butn_roobo_add);
    imageView.setPadding(40, 40, 40, 40);
    imageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException.
        IntentUtil.startGuideScanQrInfoActivity((Activity) getContext(), 1);
      }
    });
    TextView textView = new TextView(getContext());
    textView.setText(R.string.add_device);
    // The label is created invisible, so only the image shows while the column keeps the label's
    // space.
    textView.setVisibility(View.INVISIBLE);
    textView.setPadding(0, 7, 0, 0);
    layout.addView(imageView);
    layout.addView(textView);
    return layout;
  }

  /** 动画展示视图 **/
  public void show() {
    // isShowing is set at once, so a tap during the slide-in is already treated as a tap on a
    // showing strip.
    isShowing = true;

    this.setVisibility(View.VISIBLE);
    TranslateAnimation translateAnimation =
        new TranslateAnimation(0, 0, -mHsLayoutMaster.getMeasuredHeight(), 0);
    translateAnimation.setDuration(300);
    translateAnimation.setInterpolator(new DecelerateInterpolator());
    mHsLayoutMaster.startAnimation(translateAnimation);

    MLog.logd("CustomGalleryViewBase", "show current index is:" + currentIndex);
    // Hides the current child and up to two neighbours on each side, then reveals each through
    // message 0x01 after a delay.
    if (currentView != null && currentIndex < mLayoutMaster.getChildCount() - 1) {
      currentView.setVisibility(View.INVISIBLE);
      handler.sendMessageDelayed(handler.obtainMessage(0x01, currentView), 200);
      int animationLevel = 2;// 左右动画个数
      MLog.logd("CustomGalleryViewBase", "show animationLevel:" + animationLevel);
      // The delay grows by 50 ms per step: with currentIndex 3, child 3 appears at 200 ms,
      // children 2 and 4 at 250 ms, and children 1 and 5 at 300 ms. Indices outside
      // 0..childCount-1 are skipped.
      for (int i = 1; i <= animationLevel; i++) {
        if (currentIndex - i >= 0) {
          View childAt = mLayoutMaster.getChildAt(currentIndex - i);
          childAt.setVisibility(View.INVISIBLE);
          handler.sendMessageDelayed(handler.obtainMessage(0x01, childAt), 200 + 50 * i);
        }
        MLog.logd("CustomGalleryViewBase", "show left index is:" + (currentIndex - i));
        if (currentIndex + i < mLayoutMaster.getChildCount()) {
          View childAt = mLayoutMaster.getChildAt(currentIndex + i);
          childAt.setVisibility(View.INVISIBLE);
          handler.sendMessageDelayed(handler.obtainMessage(0x01, childAt), 200 + 50 * i);
        }
        MLog.logd("CustomGalleryViewBase", "show right index is:" + (currentIndex + i));

      }

    }
  }

  public void dismiss() {
    isShowing = false;
    // Calls within 300 ms of the last animated dismiss only clear isShowing and start no second
    // animation.
    if (System.currentTimeMillis() - lastDismissTime > 300) {
      lastDismissTime = System.currentTimeMillis();
      TranslateAnimation translateAnimation =
          new TranslateAnimation(0, 0, 0, -mHsLayoutMaster.getMeasuredHeight());
      translateAnimation.setDuration(200);
      translateAnimation.setAnimationListener(new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The view becomes GONE only after the slide-up finishes, and only then is the listener
          // told which master was current.
          isShowing = false;
          CustomGalleryViewBase.this.setVisibility(View.GONE);
          if (onDismissListener != null) {
            onDismissListener.onDismiss(currentMaster);
          }
        }
      });
      translateAnimation.setInterpolator(new OvershootInterpolator());
      mHsLayoutMaster.startAnimation(translateAnimation);
    }
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      // Shows the item with its title hidden, drops it in, and schedules 0x02 300 ms later to fade
      // the title in over one second.
      case 0x01: {// 显示
        View v = (View) msg.obj;
        View titleView = getTitleView((View) msg.obj);
        if (titleView != null)
          titleView.setVisibility(View.INVISIBLE);
        if (v != null) {
          v.setVisibility(View.VISIBLE);
          v.startAnimation(createDropInAnimation(v));
        }
        MLog.logd("CustomGalleryViewBase", "show animation");
        handler.sendMessageDelayed(handler.obtainMessage(0X02, v), 300);
        break;
      }
      case 0x02: {// 文字显示
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        View titleView = getTitleView((View) msg.obj);
        if (titleView != null) {
          titleView.setVisibility(View.VISIBLE);
          titleView.startAnimation(alphaAnimation);
        } else {
          MLog.loge("CustomGalleryViewBase", "show text animation, getAnimation view is null");
        }
        break;
      }
    }

    // Returning false lets the message fall through to default handling.
    return false;
  }

  /**
   * Offsets are relative to the view's own position: it starts one measured height above and moves
   * by its window top minus the top of the visible display frame. This needs an Activity context.
   */
  private Animation createDropInAnimation(View v) {

    Rect rect = new Rect();
    // 整个window的可见rect
    ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    // 整个window的起始点top值
    int systemWinTop = rect.top;
    int[] location = new int[2];
    v.getLocationInWindow(location);
    // v 起始top值
    int childLocTop = location[1];
    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -v.getMeasuredHeight(),
            childLocTop - systemWinTop );
    translateAnimation.setDuration(300);
    translateAnimation.setInterpolator(new OvershootInterpolator());
    return translateAnimation;
  }

  private View getTitleView(View item) {
    // Returns null for children with no holder, such as those skipped in the click handler;
    // callers check for null.
    GalleryHolderBase<T> holder = getItemHolder(item);
    if (holder != null) {
      return holder.titleTV;
    }
    return null;
  }

  public void setOndismiss(OnDismissListener listener) {
    onDismissListener = listener;
  }

  public void setShowOffline(boolean isShowOffline) {
    this.isShowOffline = isShowOffline;
  }

  protected void updateOnlineState() {
    updateMasterOnlineState();
  }

  private void updateMasterOnlineState() {
    // Runs only after a click has set selectedHolder and only when offline display is enabled;
    // otherwise the avatars are left as they are.
    if (selectedHolder == null || !isShowOffline) {
      return;
    }
    if (selectedHolder instanceof MasterHolder) {
      // 只有在选中的是master的时候，才可能离线
      MasterDetail master = AccountUtil.getCurrentMaster();
      if (master != null) {
        ((MasterHolder) selectedHolder).stateOffline.setVisibility(master.isOnline() ? View.GONE
            : View.VISIBLE);

        if (isSmallIcon) {
          ((MasterHolder) selectedHolder).avaterIV
              .setImageResource(master.isOnline() ? R.drawable.avatar_roobo_small
                  : R.drawable.avatar_roobo_offline_small);
        } else {
          ((MasterHolder) selectedHolder).avaterIV
              .setImageResource(master.isOnline() ? R.drawable.avatar_roobo_big
                  : R.drawable.avatar_roobo_offline);
        }
        // 所有没有选中项肯定都在线
        if (!unselectedHolders.isEmpty()) {
          // Each unselected holder is cast to MasterHolder, so all items must use MasterHolder
          // when the selection does.
          for (GalleryHolderBase<T> h : unselectedHolders) {
            ((MasterHolder) h).stateOffline.setVisibility(View.GONE);
            if (isSmallIcon) {
              ((MasterHolder) h).avaterIV.setImageResource(R.drawable.avatar_roobo_small);
            } else {
              ((MasterHolder) h).avaterIV.setImageResource(R.drawable.avatar_roobo_big);
            }
          }
        }
      }
    }

  }

  public abstract T getInitSelectedItem();

  private void initWindowSize() {
    // Recomputes when the static width was computed while the window width was still unknown;
    // ViewUtil.initSize is expected to fill AppConfig.WINDOW_WIDTH first.
    if (spacerWidth == 0 || AppConfig.WINDOW_WIDTH <= 0) {
      ViewUtil.initSize();
      spacerWidth = AppConfig.WINDOW_WIDTH / 3 * 2;
    }
  }

}
