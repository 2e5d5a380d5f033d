/*
 * Shows a notice with an optional title, message, icon animation and up to two buttons; it slides
 * in from above and leaves downward. Constructors only store the content. initViews finds the
 * views and pushes the stored values through the same setters callers use, so each setter either
 * just stores (before views exist) or stores and updates the view. With no button text, the dialog
 * closes itself after 2000 ms or when the icon animation reports it has finished. Otherwise the
 * buttons close it through dismissWithResult, which calls the matching listener after the exit
 * animation.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.view.CustomAnimationDrawable;

@SuppressLint("NewApi")
public class NotifyDialog extends BaseDialog {

    private Context context;
    private String title, message;
    private String confirmText, cancelText;
    private int iconRes;
    private TextView titleView;
    private View topView;
    private TextView messageView;
    private ImageView iconView;
    private View buttonsLayout;
    private TextView cancelView, confirmView;
    private boolean dismissing = false;
    private View layoutView;
    private Handler handler;
    DialogInterface.OnClickListener cancelListener;
    DialogInterface.OnClickListener confirmListener;
    private AnimationDrawable showDrawable;
    private boolean showIconAnimation;

    private boolean landscape;

    /**
     * Message-only form: with no button text, initViews hides the button row and schedules an
     * auto-dismiss.
     */
    public NotifyDialog(Context context, String message, int iconRes) {
        super(context);
        this.context = context;
        this.message = message;
        this.iconRes = iconRes;
    }

    public NotifyDialog(Context context, String title, String message, int iconRes, String cancelText,
            String confirmText, boolean showIconAnimation) {
        super(context);
        this.context = context;
        this.message = message;
        this.title = title;
        this.iconRes = iconRes;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.showIconAnimation = showIconAnimation;
    }

    /**
     * Uses the FullscreenDialog style, and the landscape flag selects the landscape layout.
     */
    public NotifyDialog(Context context, String title, String message, int iconRes, String cancelText,
            String confirmText, boolean showIconAnimation, boolean landscape) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
        this.message = message;
        this.title = title;
        this.iconRes = iconRes;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.showIconAnimation = showIconAnimation;
        this.landscape = landscape;
    }

    /**
     * Defaults showIconAnimation to false, so the icon loops through showDrawable.
     */
    public NotifyDialog(Context context, String title, String message, int iconRes, String cancelText, String confirmText) {
        this(context, title, message, iconRes, cancelText, confirmText, false);
    }

    @Override
    public int getContentResourceId() {
        return landscape ? R.layout.dialog_notify_view_land : R.layout.dialog_notify_view;
    }

    @Override
    public void show() {
        super.show();
        if (showDrawable != null) {
            showDrawable.start();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (showDrawable != null) {
            showDrawable.stop();
        }
    }

    @Override
    public void initViews() {
        layoutView = findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.notify_show_view);
        buttonsLayout = findViewById(R.id.layout_notify_btn);
        topView = findViewById(R.id.top);
        cancelView = (TextView) findViewById(R.id.cancel);
        confirmView = (TextView) findViewById(R.id.conform);

        // title and message are typed String, so these calls resolve to the String overloads,
        // which hide the view when the value is null or empty.
        setTitle(title);
        setMessage(message);

        // With animation on, the icon's own finish callback closes the dialog. Without it, the
        // icon loops through showDrawable.
        if (showIconAnimation) {
            setNotifyShowView(iconRes, true);
        } else {
            setNotifyShowView(iconRes);
        }

        // without any button the dialog closes itself after a delay
        if (TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(confirmText)) {
            setButtonsVisible(false);
            scheduleAutoDismiss(2000);
        } else {
            setButtonsVisible(true);
            // Reapplies the stored texts and any listeners set before the views existed. An empty
            // text hides that button and drops its listener.
            setCancel(cancelText, cancelListener);
            setConform(confirmText, confirmListener);
            // Passing false schedules nothing, so a dialog with buttons stays open until a button
            // press, an outside tap or a back press.
            setAutoDismiss(false, 2000);
        }

        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Enters from one window height above (a negative translation), although dismissWithResult
        // moves it downward.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", -AppConfig.WINDOW_HEIGHT, 0);
        animator.setInterpolator(new OvershootInterpolator(1));
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Result 1 calls confirm and 2 calls cancel. Anything else is a plain dismiss: 3 comes from
     * outside taps, back, auto-dismiss and the icon animation. The dismissing flag lets only the
     * first call through, and any exception while starting is swallowed.
     */
    private void dismissWithResult(final int result) {
        try {
            if (!dismissing) {
                dismissing = true;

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
                                confirmListener.onClick(NotifyDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                        } else if (result == 2) {
                            if (cancelListener != null) {
                                cancelListener.onClick(NotifyDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            }
                        } else {
                            if (mDismissIsCancel && cancelListener != null) {
                                cancelListener.onClick(NotifyDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    }

                    public void onAnimationCancel(Animator arg0) {
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * Empty or null text is ignored here and the current title is kept, whereas the String
     * overload hides the view.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            setTitle(text.toString());
        }
    }

    /**
     * Same rule as setTitle(CharSequence): empty text leaves the current message untouched.
     */
    public void setMessage(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            setMessage(text.toString());
        }
    }

    public void setTitle(String t) {
        this.title = t;
        // Before initViews the view is null and the value is only stored; initViews applies it
        // later.
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMessage(String m) {
        this.message = m;
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects iconRes to be an AnimationDrawable. A failed cast, or a null iconView before
     * initViews, is swallowed and showDrawable keeps its previous value, so show() starts nothing
     * new.
     */
    public void setNotifyShowView(int iconRes) {
        try {
            iconView.setImageResource(iconRes);
            showDrawable = (AnimationDrawable) iconView.getDrawable();
            // Makes the animation repeat until hide() stops it.
            showDrawable.setOneShot(false);
        } catch (Exception e) {
        }

    }

    /**
     * Wraps the frames in CustomAnimationDrawable so that their end can trigger
     * dismissWithResult(3) when autoDismiss is true. This drawable is started here, not in show().
     */
    public void setNotifyShowView(int iconRes, final boolean autoDismiss) {
        try {
            CustomAnimationDrawable frameAnim = new CustomAnimationDrawable(
                    (AnimationDrawable) context.getResources().getDrawable(iconRes)) {
                @Override
                public void onAnimationFinish() {
                    if (autoDismiss) {
                        dismissWithResult(3);
                    }
                }
            };
            iconView.setImageDrawable(frameAnim);
            frameAnim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The top section's background follows the buttons: bg_dialog_top when the button row sits
     * below it, bg_dialog when it stands alone.
     */
    private void setButtonsVisible(boolean visible) {
        if (visible) {
            buttonsLayout.setVisibility(View.VISIBLE);
            topView.setBackgroundResource(R.drawable.bg_dialog_top);
        } else {
            buttonsLayout.setVisibility(View.GONE);
            topView.setBackgroundResource(R.drawable.bg_dialog);
        }
    }

    /**
     * Empty text clears the listener and hides the button, so the confirm button exists only with
     * non-empty text. Its click closes with result 1 and BUTTON_POSITIVE.
     */
    public void setConform(String confirmText, android.content.DialogInterface.OnClickListener listener) {
        this.confirmText = confirmText;
        this.confirmListener = listener;
        if (this.confirmView != null) {
            if (TextUtils.isEmpty(confirmText)) {
                this.confirmListener = null;
                this.confirmView.setOnClickListener(null);
                this.confirmView.setVisibility(View.GONE);
            } else {
                this.confirmView.setText(confirmText);
                this.confirmView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissWithResult(1);
                    }
                });
                this.confirmView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rules as setConform, but the click closes with result 2. That calls cancelListener with
     * BUTTON_NEGATIVE whatever mDismissIsCancel says.
     */
    public void setCancel(String cancelText, android.content.DialogInterface.OnClickListener listener) {
        this.cancelText = cancelText;
        this.cancelListener = listener;
        if (this.cancelView != null) {
            if (TextUtils.isEmpty(cancelText)) {
                this.cancelListener = null;
                this.cancelView.setOnClickListener(null);
                this.cancelView.setVisibility(View.GONE);
            } else {
                this.cancelView.setText(cancelText);
                this.cancelView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissWithResult(2);
                    }
                });
                this.cancelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only true schedules a dismiss. One that fires after closing has begun is ignored by the
     * dismissing flag.
     */
    public void setAutoDismiss(boolean autoDismiss, int millis) {
        if (autoDismiss) {
            scheduleAutoDismiss(millis);
        }
    }

    /**
     * 0 is read as the 2000 ms default, so scheduleAutoDismiss(0) closes after 2000 ms. The
     * Handler is created on first use, bound to the calling thread's Looper, and reused
     * afterwards.
     */
    private void scheduleAutoDismiss(int millis) {
        if (millis == 0) {
            millis = 2000;
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWithResult(3);
            }
        }, millis);
    }

}
