package com.velritix.family.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritix.family.R;
import com.velritix.family.model.Device;
import com.velritix.family.model.Skill;
import com.velritix.family.model.data.MasterDetail;
import com.velritix.family.model.data.User;
import com.velritix.family.view.CircleImageView;
import com.velritix.family.view.CircularProgressButton;
import com.velritix.family.view.RoundProgressBar;

/**
 * View holders for list and grid items. Each one keeps its findViewById results in fields, so
 * binding a recycled item does not repeat the lookups.
 */
public class Holders {
    public static class UserHolder {
        public View layoutItem;
        public View layoutUserAvatar;
        public CircleImageView userAvatar;
        public TextView userName;
        public View manager;
        public View myself;

        /**
         * Not set by the constructor; the caller attaches the bound User.
         */
        public User user;

        /**
         * Every constructor here leaves all fields null when given a null view. A field is also
         * null when its id is missing from the inflated layout, so check before use.
         */
        public UserHolder(View view) {
            if (view != null) {
                layoutItem = view.findViewById(R.id.layout_item);
                layoutUserAvatar = view.findViewById(R.id.layout_user_avatar);
                // Each cast throws ClassCastException if the layout declares a different widget
                // type for that id.
                userAvatar = (CircleImageView) view.findViewById(R.id.user_avater);
                userName = (TextView) view.findViewById(R.id.user_name);
                manager = view.findViewById(R.id.manager);
                myself = view.findViewById(R.id.myself);
            }
        }

    }

    public static class DeviceListHolder {
        public View layoutItem;
        public ImageView deviceLogo;
        public TextView deviceName;
        public TextView deviceTime;
        public TextView deviceMsg;
        public View arrow;
        public TextView powerLow;

        /**
         * Not set by the constructor; the caller attaches the bound Device.
         */
        public Device device;

        public DeviceListHolder(View view) {
            if (view != null) {
                layoutItem = view.findViewById(R.id.layout_item);
                deviceLogo = (ImageView) view.findViewById(R.id.device_logo);
                deviceName = (TextView) view.findViewById(R.id.device_name);
                deviceTime = (TextView) view.findViewById(R.id.device_time);
                deviceMsg = (TextView) view.findViewById(R.id.device_msg);
                arrow = view.findViewById(R.id.arrow);
                powerLow = (TextView) view.findViewById(R.id.power_low);
            }
        }
    }

    public static class MsgGroupHolder {
        public View layoutItem;
        public TextView date;
        public ImageView arrow;

        /**
         * Starts at 0 and is written only by callers, never by the constructor.
         */
        public int angle;

        public MsgGroupHolder(View view) {
            if (view != null) {
                layoutItem = view.findViewById(R.id.layout_item);
                date = (TextView) view.findViewById(R.id.group_date);
                arrow = (ImageView) view.findViewById(R.id.arrow);
            }
        }
    }

    public static class MsgChildHolder {
        public View layoutItem;
        public View layoutMove;
        public ImageView msgIcon;
        public View msgUnHandle;
        public TextView msgTitle;
        public TextView msgTime;
        public LinearLayout layoutHandle;
        public View deny;
        public View allow;
        public TextView handleRes;
        public View picFlag;

        public MsgChildHolder(View view) {
            if (view != null) {
                layoutItem = view.findViewById(R.id.layout_item);
                layoutMove = view.findViewById(R.id.layout_move);
                msgIcon = (ImageView) view.findViewById(R.id.msg_item_icon);
                msgUnHandle = view.findViewById(R.id.msg_unhandle);
                msgTitle = (TextView) view.findViewById(R.id.msg_child_title);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                layoutHandle = (LinearLayout) view.findViewById(R.id.layout_handle);
                deny = view.findViewById(R.id.deny);
                allow = view.findViewById(R.id.allow);
                handleRes = (TextView) view.findViewById(R.id.handle_res);
                picFlag = view.findViewById(R.id.pic_flag);
            }
        }
    }

    /**
     * Shared base for gallery cells. It has no constructor, so titleTV and avaterIV stay null
     * unless a subclass fills them from its own ids. data stays null until the caller binds an
     * item of type T.
     */
    public static class GalleryHolderBase<T> {
        public T data;

        public TextView titleTV;

        public ImageView avaterIV;

    }

    public static class MasterHolder extends GalleryHolderBase<MasterDetail> {
        public View stateOffline;

        public MasterHolder(View view) {
            if (view != null) {

                // Fills the same base fields as SkillHolder, but from the master_* ids.
                avaterIV = (ImageView) view.findViewById(R.id.master_avatar);
                titleTV = (TextView) view.findViewById(R.id.master_name);
                stateOffline = view.findViewById(R.id.state_offline);

            }
        }
    }

    public static class SkillHolder extends GalleryHolderBase<Skill> {

        public TextView downloading;

        public RoundProgressBar roundProgressBar;

        public SkillHolder(View view) {
            if (view != null) {
                avaterIV = (ImageView) view.findViewById(R.id.image);
                titleTV = (TextView) view.findViewById(R.id.name);
                downloading = (TextView) view.findViewById(R.id.downloading);
                roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            }

        }

    }

    /**
     * Base of the selectable message center holders. Subclasses look up checkMsg from
     * R.id.check_msg. isChecked starts false and only callers write it.
     */
    public static class MsgCenterBaseHolder {
        public CheckBox checkMsg;
        public boolean isChecked;

    }

    /**
     * Does not extend MsgCenterBaseHolder, so time rows have no checkMsg and no isChecked.
     */
    public static class MsgCenterTimeHolder {
        public TextView msgTime;

        public MsgCenterTimeHolder(View view) {
            if (view != null) {
                msgTime = (TextView) view.findViewById(R.id.msg_time);
            }
        }
    }

    /**
     * Each subclass declares its own layoutItem, lineTop, lineBottom, iconType, msgTime and
     * msgContent. Code holding only a MsgCenterBaseHolder therefore reaches just checkMsg and
     * isChecked.
     */
    public static class MsgCenterHavePicHolder extends MsgCenterBaseHolder {
        public View layoutImage;
        public ImageView showImageOne;

        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;

        public MsgCenterHavePicHolder(View view) {
            if (view != null) {
                layoutImage = view.findViewById(R.id.layout_image);
                showImageOne = (ImageView) view.findViewById(R.id.show_image_one);

                layoutItem = view.findViewById(R.id.layout_item);
                lineTop = view.findViewById(R.id.line_top);
                lineBottom = view.findViewById(R.id.line_bottom);
                iconType = (ImageView) view.findViewById(R.id.icon_type);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                msgContent = (TextView) view.findViewById(R.id.msg_content);

                checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
            }
        }
    }

    public static class MsgCenterDefaultHolder extends MsgCenterBaseHolder {

        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;

        public MsgCenterDefaultHolder(View view) {
            if (view != null) {

                layoutItem = view.findViewById(R.id.layout_item);
                lineTop = view.findViewById(R.id.line_top);
                lineBottom = view.findViewById(R.id.line_bottom);
                iconType = (ImageView) view.findViewById(R.id.icon_type);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                msgContent = (TextView) view.findViewById(R.id.msg_content);
                checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
            }
        }
    }

    /**
     * Lookup order differs from the sibling holders, but that has no effect because each field
     * depends only on its own id.
     */
    public static class MsgCenterHaveBottonHolder extends MsgCenterBaseHolder {
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public View deny;
        public View allow;

        public MsgCenterHaveBottonHolder(View view) {
            if (view != null) {
                lineTop = view.findViewById(R.id.line_top);
                lineBottom = view.findViewById(R.id.line_bottom);
                iconType = (ImageView) view.findViewById(R.id.icon_type);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                msgContent = (TextView) view.findViewById(R.id.msg_content);
                deny = view.findViewById(R.id.deny);
                allow = view.findViewById(R.id.allow);
                checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
                layoutItem = view.findViewById(R.id.layout_item);
            }
        }
    }

    /**
     * Adds iconVoice to the fields shared with the other message center holders.
     */
    public static class MsgCenterSosHolder extends MsgCenterBaseHolder {
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;
        public ImageView iconVoice;

        public MsgCenterSosHolder(View view) {
            if (view != null) {
                lineTop = view.findViewById(R.id.line_top);
                lineBottom = view.findViewById(R.id.line_bottom);
                iconType = (ImageView) view.findViewById(R.id.icon_type);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                msgContent = (TextView) view.findViewById(R.id.msg_content);
                iconVoice = (ImageView) view.findViewById(R.id.icon_voice);
                layoutItem = view.findViewById(R.id.layout_item);
                checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
            }
        }
    }

    public static class MsgCenterAlarmHolder extends MsgCenterBaseHolder {
        public View layoutItem;
        public View lineTop;
        public View lineBottom;
        public ImageView iconType;
        public TextView msgTime;
        public TextView msgContent;

        public MsgCenterAlarmHolder(View view) {
            if (view != null) {
                lineTop = view.findViewById(R.id.line_top);
                lineBottom = view.findViewById(R.id.line_bottom);
                iconType = (ImageView) view.findViewById(R.id.icon_type);
                msgTime = (TextView) view.findViewById(R.id.msg_time);
                msgContent = (TextView) view.findViewById(R.id.msg_content);
                layoutItem = view.findViewById(R.id.layout_item);
                checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
            }
        }
    }

    public static class SkillContentHolder {
        public TextView contentView;
        public View listItem;

        public SkillContentHolder(View view) {

            if (view != null) {
                contentView = (TextView) view.findViewById(R.id.skill_content);
                listItem = view.findViewById(R.id.skill_list_item);
            }
        }
    }

    public static class EmojiTextHolder {
        public TextView voiceText;
        public CircularProgressButton emojiTextAnim;
        public View layoutContent;

        public EmojiTextHolder(View view) {
            if (view != null) {
                voiceText = (TextView) view.findViewById(R.id.emotion_text);
                emojiTextAnim = (CircularProgressButton) view.findViewById(R.id.emoji_text_anim);
                layoutContent = view.findViewById(R.id.layout_content);

            }
        }

    }

    public static class HelpUserIllsetrHolder {
        public ImageView illusetrateImage;

        public HelpUserIllsetrHolder(View view) {
            if (view != null) {
                illusetrateImage = (ImageView) view.findViewById(R.id.help_use_illustrate_image);
            }
        }

    }

    public static class TimeReminderHolder {
        public TextView timeReminderTitle;
        public TextView timeReminderContent;
        public CheckBox timeReminderSwitch;
        public CheckBox checkBox;
        public ImageView showImageOne;

        public boolean isChecked;

        /**
         * timeReminderSwitch and checkBox come from different ids and are independent widgets.
         * isChecked starts false and is not tied to either one.
         */
        public TimeReminderHolder(View view) {
            if (view != null) {

                timeReminderTitle = (TextView) view.findViewById(R.id.time_reminder_title);
                timeReminderContent = (TextView) view.findViewById(R.id.time_reminder_content);
                timeReminderSwitch = (CheckBox) view.findViewById(R.id.time_reminder_switch);
                checkBox = (CheckBox) view.findViewById(R.id.check_time_reminder);
                showImageOne = (ImageView) view.findViewById(R.id.show_image_one);
            }

        }
    }

    public static class QueAndAnsHolder {
        public TextView question;
        public TextView answer;
        public CheckBox checkItem;

        public QueAndAnsHolder(View view) {
            if (view != null) {
                question = (TextView) view.findViewById(R.id.question);
                answer = (TextView) view.findViewById(R.id.answer);
                // Reuses R.id.check_msg, the same id the message center holders use for their
                // checkbox.
                checkItem = (CheckBox) view.findViewById(R.id.check_msg);
            }
        }

    }
}
