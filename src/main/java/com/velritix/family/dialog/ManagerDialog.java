/*
 * Shows a bottom sheet of actions on a family member (set as manager, rename, delete) plus cancel.
 * The constructor flags decide which actions appear and how the rename entry is labelled.
 * initViews applies those flags, wires each entry to dismissWithResult with its action code, and
 * slides the sheet up. dismissWithResult slides it down once, dismisses, and then calls the
 * listener registered for that code through the matching setter.
 */
package com.velritix.family.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.velritix.family.AppConfig;
import com.velritix.family.R;

@SuppressLint("NewApi")
public class ManagerDialog extends BaseDialog {

    /**
     * These codes go out as the which argument of the matching listener and stay apart from the
     * negative BUTTON_* constants.
     */
    public final static int DIALOG_CLICK_CHANGE_MANAGER = 101;// 设置管理
    public final static int DIALOG_CLICK_CHANGE_NAME = 102;// 重命名
    public final static int DIALOG_CLICK_DEL_MEMBER = 103;// 删除成员
    View windowView;
    View layoutView;
    DialogInterface.OnClickListener cancelListener;
    DialogInterface.OnClickListener changeManagerListener;
    DialogInterface.OnClickListener changeNameListener;
    DialogInterface.OnClickListener deleteMemberListener;

    private View changeManagerView;
    private TextView changeNameView;
    private View deleteMemberView;

    private View cancelView;

    /**
     * Set by the first close request and never cleared, so a second tap or a back press during the
     * exit animation does nothing.
     */
    boolean dismissing = false;
    private boolean isManager;
    private boolean isSelf;

    public ManagerDialog(Context mContext, boolean isManager, boolean isSelf) {
        super(mContext);
        this.mContext = mContext;
        this.isManager = isManager;
        this.isSelf = isSelf;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_manager_view;
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        layoutView = findViewById(R.id.layout);

        changeManagerView = findViewById(R.id.change_manager);

        changeNameView = (TextView) findViewById(R.id.change_name);
        deleteMemberView = findViewById(R.id.delete_mem);
        cancelView = findViewById(R.id.cancel);
        // Only the rename label depends on isSelf alone. The manager and delete actions show only
        // when isManager is true and isSelf is false; each of the other three flag combinations
        // hides both.
        if (isSelf) {
            setChangeNameText(R.string.change_my_name);
        }
        if (isManager) {
            if (isSelf) {
                changeManagerView.setVisibility(View.GONE);
                deleteMemberView.setVisibility(View.GONE);
            } else {
                changeManagerView.setVisibility(View.VISIBLE);
                deleteMemberView.setVisibility(View.VISIBLE);
            }

        } else {
            changeManagerView.setVisibility(View.GONE);
            deleteMemberView.setVisibility(View.GONE);
        }
        windowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        // A tap on the sheet's own background also closes it. Clicks on the action entries go to
        // their own listeners instead.
        layoutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        // Cancel closes with result 3, so cancelListener is called only when the inherited
        // mDismissIsCancel flag is set.
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        changeManagerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(DIALOG_CLICK_CHANGE_MANAGER);
            }
        });
        changeNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(DIALOG_CLICK_CHANGE_NAME);
            }
        });
        deleteMemberView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissWithResult(DIALOG_CLICK_DEL_MEMBER);
            }
        });

        // Slides the sheet up from one window height below over 500 ms, overshooting slightly
        // before it settles.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutView, "translationY", AppConfig.WINDOW_HEIGHT, 0);
        animator.setInterpolator(new OvershootInterpolator(1));
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * Codes 101 to 103 call their action listener with the code as which, and 3 falls to the
     * plain-dismiss branch. The listener runs only after the slide-down animation ends and
     * dismiss() has been called.
     */
    private void dismissWithResult(final int result) {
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
                    if (result == 2) {
                        if (cancelListener != null) {
                            cancelListener.onClick(ManagerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    } else if (result == DIALOG_CLICK_CHANGE_MANAGER) {
                        if (changeManagerListener != null) {
                            changeManagerListener.onClick(ManagerDialog.this, DIALOG_CLICK_CHANGE_MANAGER);
                        }
                    } else if (result == DIALOG_CLICK_CHANGE_NAME) {
                        if (changeNameListener != null) {
                            changeNameListener.onClick(ManagerDialog.this, DIALOG_CLICK_CHANGE_NAME);
                        }
                    } else if (result == DIALOG_CLICK_DEL_MEMBER) {
                        if (deleteMemberListener != null) {
                            deleteMemberListener.onClick(ManagerDialog.this, DIALOG_CLICK_DEL_MEMBER);
                        }
                    } else {
                        // A plain dismiss counts as a cancel only when mDismissIsCancel is set.
                        if (mDismissIsCancel && cancelListener != null) {
                            cancelListener.onClick(ManagerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                }

                public void onAnimationCancel(Animator arg0) {
                }
            });

        }
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setChangeManager(DialogInterface.OnClickListener listener) {
        changeManagerListener = listener;
    }

    public void setChangeName(DialogInterface.OnClickListener listener) {
        changeNameListener = listener;
    }

    public void setDeleteMem(DialogInterface.OnClickListener listener) {
        deleteMemberListener = listener;
    }

    /**
     * Call this only after initViews, which is the only place changeNameView is found; before
     * that, this would hit a null view.
     */
    public void setChangeNameText(int resId) {
        changeNameView.setText(resId);
    }
}
