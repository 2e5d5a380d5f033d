/*
 * Shows overlay guides in an Activity, each highlighting one view at a time through the HighLight
 * view. Steps are chained by their click callbacks: remote, voice button, then skill button on the
 * home screen; call, expression, then rotate on the video screen; and card, then optionally add,
 * on the DIY screen. Every step shares the single highLight field, which each click removes and
 * clears before the next step assigns a new overlay to it. Each chain's last step records a flag
 * through DBUtil.saveGuideToDB, and the home chain also notifies the completion listener.
 */
package com.velritix.family.util;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.velritix.family.R;
import com.velritix.family.view.HighLight;

public class GuideUtil {
    /**
     * Source of the root views found with findViewById and of the resources that supply the margin
     * dimensions.
     */
    private Activity activity;
    /**
     * The overlay currently showing, or null between steps; position callbacks check it before
     * use, and click callbacks clear it after remove, so the next step starts from null.
     */
    private HighLight highLight;
    /**
     * Called only by the last home-screen step (skill button), so it must be set before that click
     * to take effect; it may stay null.
     */
    private OnGuideCompleteListener completeListener;

    public GuideUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 遥控器引导
     */
    public void showRemoteGuide() {
        // Any exception while finding views or building the overlay is caught and printed, so the
        // guide does not appear and no later step runs.
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.main_layout))
                    .addHighLight(R.id.remote_view, R.layout.guide_remote,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float rightMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    // An all-zero rect is treated as not yet placed, and
                                    // updateInfo is called on the overlay, but the margins below
                                    // are still computed from that zero rect in this same call.
                                    // The null check covers the field not yet being assigned while
                                    // the builder chain is still running.
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // Centers the tip over the target horizontally: with
                                    // rightMargin 40 and a rect 100 wide, the tip's rightMargin is
                                    // 40 + 50 = 90, and its bottom margin adds one rect height to
                                    // the given bottomMargin.
                                    marginInfo.rightMargin = rightMargin + rectF.width() / 2;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                    // Left padding is twice the centered offset, here (40 + 50) *
                                    // 2 = 180, cut to an int.
                                    paddingInfo.paddingLeft = (int) ((rightMargin + rectF.width() / 2) * 2);

                                }
                            });
            // Order matters here: the current overlay is removed and the field cleared before the
            // next step assigns a new overlay to that same field.
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    //Guide 2
                    showNearTTSGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音按钮引导
     */
    public void showNearTTSGuide() {
        // Exceptions here are dropped without a trace, so a missing view ends the chain at this
        // step.
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.main_layout))
                    .addHighLight(R.id.near_tts, R.layout.guide_near_tts,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float rightMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // Adds a configured extra offset to the centered margin: with
                                    // rightMargin 40, width 100 and the dimension at 16, the
                                    // result is 40 + 50 + 16 = 106.
                                    marginInfo.rightMargin = rightMargin + rectF.width() / 2 +
                                            activity.getResources().getDimension(R.dimen.guide_near_tts_margin_right);
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                    // Unlike the remote step, this doubles the full margin
                                    // including the extra dimension, so 106 * 2 = 212.
                                    paddingInfo.paddingLeft = (int) (marginInfo.rightMargin * 2);

                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    //Guide 3
                    showSkillSGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
        }
    }

    /**
     * 智能按钮引导
     */
    public void showSkillSGuide() {
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.main_layout))
                    .addHighLight(R.id.skill, R.layout.guide_skill,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float leftMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // The second callback parameter goes unused here; the tip is
                                    // placed from the target's left edge minus a dimension, so
                                    // rect.left 300 with the dimension at 20 gives leftMargin 280
                                    // and paddingRight 560.
                                    marginInfo.leftMargin = rectF.left - activity.getResources().getDimension(R.dimen.guide_skill_margin_left);
                                    // Raises the tip by the target's height plus a second
                                    // configured dimension above the given bottomMargin.
                                    marginInfo.bottomMargin = bottomMargin + rectF.height() + activity.getResources().getDimension(R.dimen.guide_skill_margin_bottom);
                                    paddingInfo.paddingRight = (int) (marginInfo.leftMargin * 2);

                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    // This is the last home step: it removes the overlay, notifies the listener if
                    // one is set, then clears the field and saves HOME_GUIDE_FLAG.
                    highLight.remove();
                    if (null != completeListener) {
                        completeListener.onComplete();
                    }
                    highLight = null;
                    DBUtil.saveGuideToDB("HOME_GUIDE_FLAG");
                }
            });
            highLight.show();
        } catch (Exception e) {
        }
    }

    /**
     * 通话按钮引导
     */
    public void showCallGuide() {
        // Starts the video-screen chain anchored to the window view; its click leads to the
        // expression step and then to the rotate step.
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.window))
                    .addHighLight(R.id.player_ver_call, R.layout.guide_viedo_call,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float leftMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // Uses the same placement rule as the rotate step, and both
                                    // read guide_viedo_margin_left: rect.left 120 with the
                                    // dimension at 30 gives leftMargin 90 and paddingRight 180.
                                    marginInfo.leftMargin = rectF.left - activity.getResources().getDimension(R.dimen.guide_viedo_margin_left);
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                    paddingInfo.paddingRight = (int) (marginInfo.leftMargin * 2);

                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    // Runs only after the field is cleared, so the expression step's position
                    // callback sees null until its own builder chain returns.
                    showExpressionGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
        }
    }

    /**
     * 心情标签表情引导
     */
    private void showExpressionGuide() {
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.window))
                    .addHighLight(R.id.player_ver_expression, R.layout.guide_viedo_emoji,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float rightMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // Keeps the given right margin as is rather than centering on
                                    // the target; a rightMargin of 24 gives paddingLeft 48.
                                    marginInfo.rightMargin = rightMargin;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                    paddingInfo.paddingLeft = (int) (rightMargin * 2);

                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    //Guide 3
                    showRotateGuide();
                }
            });
            highLight.show();
        } catch (Exception e) {
        }
    }

    /**
     * Last video step; it calls show(true) rather than show(), and its click saves
     * VIDEO_GUIDE_FLAG without notifying the completion listener.
     */
    private void showRotateGuide() {
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.window))
                    .addHighLight(R.id.control_view, R.layout.guide_viedo_rotate,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float leftMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    marginInfo.leftMargin = rectF.left - activity.getResources().getDimension(R.dimen.guide_viedo_margin_left);
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                    paddingInfo.paddingRight = (int) (marginInfo.leftMargin * 2);

                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    DBUtil.saveGuideToDB("VIDEO_GUIDE_FLAG");
                }
            });
            highLight.show(true);
        } catch (Exception e) {
        }
    }

    /**
     * Can be called on its own or after the card step, anchored to the root view; its click saves
     * DIY_ADD_GUIDE_FLAG and ends the chain.
     */
    public void showAddGuide() {
        try {
            highLight = new HighLight(activity)
                    .anchor(activity.findViewById(R.id.root))
                    .addHighLight(R.id.add_diy, R.layout.guide_diy_add,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float topMargin, float leftMargin, float bottomMargin, RectF rectF,
                                                   HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                    if (rectF.left == 0 && rectF.right == 0 &&
                                            rectF.top == 0 && rectF.bottom == 0) {
                                        if (null != highLight) {
                                            highLight.updateInfo();
                                        }
                                    }
                                    // Pins the tip's right margin to zero and raises it by the
                                    // target's height; paddingInfo keeps whatever values it was
                                    // passed.
                                    marginInfo.rightMargin = 0;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height();
                                }
                            });
            highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                @Override
                public void onClick() {
                    highLight.remove();
                    highLight = null;
                    DBUtil.saveGuideToDB("DIY_ADD_GUIDE_FLAG");
                }
            });
            highLight.show();
        } catch (Exception e) {
        }
    }

    public void showCardGuide(View view) {
        // A null view is ignored and nothing is shown; the target is passed as a View rather than
        // a resource id.
        if (null != view) {
            try {
                highLight = new HighLight(activity)
                        .anchor(activity.findViewById(R.id.root))
                        .maskShape(HighLight.ShapeCustom.RECT)
                        .addHighLight(view, R.layout.guide_que_and_ans_card,
                                new HighLight.OnPosCallback() {
                                    @Override
                                    public void getPos(float topMargin, float leftMargin, float bottomMargin, RectF rectF,
                                                       HighLight.MarginInfo marginInfo, HighLight.PaddingInfo paddingInfo, HighLight.MaskerPaddingIndfo maskerPaddingInfo) {
                                        if (rectF.left == 0 && rectF.right == 0 &&
                                                rectF.top == 0 && rectF.bottom == 0) {
                                            if (null != highLight) {
                                                highLight.updateInfo();
                                            }
                                        }
                                        // The tip starts at the card's left edge and just below
                                        // its bottom, so a rect running from 40 to 300 vertically
                                        // puts the tip at topMargin 300.
                                        marginInfo.leftMargin = rectF.left;
                                        marginInfo.topMargin = rectF.bottom;
                                        // Mask padding comes from the list item margins: top from
                                        // one dimension, left from another, and right as the
                                        // negative of that same left value.
                                        maskerPaddingInfo.paddingTop = activity.getResources().getDimension(R.dimen.list_item_margin_top);
                                        maskerPaddingInfo.paddingLeft = activity.getResources().getDimension(R.dimen.list_item_margin_right_legt);
                                        maskerPaddingInfo.paddingRight = -activity.getResources().getDimension(R.dimen.list_item_margin_right_legt);
                                    }
                                });
                highLight.setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        highLight.remove();
                        highLight = null;
                        // Shows the add-button guide only when DBUtil.isDiyAddGuide() returns
                        // false; the card flag is saved afterwards in either case, once
                        // showAddGuide has already started.
                        if (DBUtil.isDiyAddGuide()) {
                        } else {
                            showAddGuide();
                        }
                        DBUtil.saveGuideToDB("DIY_CARD_GUIDE_FLAG");
                    }
                });
                highLight.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notification.
     */
    public void setOnGuideCompleteListener(OnGuideCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Fired once, when the skill-button step, the last home step, is clicked.
     */
    public interface OnGuideCompleteListener {
        public void onComplete();
    }
}
