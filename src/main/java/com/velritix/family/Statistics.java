/*
 * Holds string keys that name user actions for the app's own usage statistics, grouped by feature,
 * each with a short Chinese note. Every member is a public static final String with no methods, so
 * callers read the keys directly. Each value is its constant's name lowercased without the
 * FUNCTION_ prefix, and no two values repeat. Any new key should follow that rule and stay unique,
 * or two actions become indistinguishable.
 */
package com.velritix.family;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that uses it. A
 * changed value reaches those classes only after they are recompiled.
 */
public class Statistics {
    /**
     * 软件本身统计
     * **/
    public static final String FUNCTION_HELP_GUIDE_ENTER = "help_guide_enter";      //新手指导点入量（引导启动）

    /**
     * Shares its note with FUNCTION_HELP_ENTER below, but the values differ, so the two stay
     * separate keys.
     */
    public static final String FUNCTION_HELP_QA = "help_qa";                        //帮助和反馈

    public static final String FUNCTION_HELP_ENTER = "help_enter";                  //帮助和反馈

    //  3G 类
    public static final String FUNCTION_APPLY_BAND = "apply_band";                  //申请绑定

    /**
     * Success and failure get separate keys, and a caller picks one once the outcome is known. The
     * plain 3g_config key below stands apart from both, the same pattern as the sound and warranty
     * groups further down.
     */
    public static final String FUNCTION_3G_CONFIG_SUC = "3g_config_suc";            //3g配网成功

    public static final String FUNCTION_3G_CONFIG_FAIL = "3g_config_fail";          //3g配网失败

    public static final String FUNCTION_3G_CONFIG = "3g_config";                    //3g配网


    //   记录
    public static final String FUNCTION_RECORD_ENTER = "record_enter";              //进入记录

    /**
     * The record group has only entry and start keys.
     */
    public static final String FUNCTION_RECORD_START = "record_start";              //记录启动

    //   宝贝秀
    public static final String FUNCTION_DIY_ENTER = "diy_enter";                    //进入宝贝秀

    /**
     * Edit and delete are separate keys from entry, so each action on a show is recorded on its
     * own.
     */
    public static final String FUNCTION_DIY_EDIT = "diy_edit";                      //编辑宝贝秀

    public static final String FUNCTION_DIY_DELETE = "diy_delete";                  //删除宝贝秀


    //  家庭成员
    public static final String FUNCTION_MEMBER_ENTER = "member_enter";              //进入成员页面

    public static final String FUNCTION_MEMBER_CLICK = "member_click";              //成员点击

    public static final String FUNCTION_MEMBER_ADD = "member_add";                  //添加成员

    public static final String FUNCTION_MEMBER_ADD_SEND = "member_add_send";        //发送邀请

    /**
     * Name change results come as a success/failure pair, chosen after the change completes.
     */
    public static final String FUNCTION_MEMBER_NAME_SUC = "member_name_suc";        //名称修改成功

    public static final String FUNCTION_MEMBER_NAME_FAIL = "member_name_fail";      //名称修改失败


    // 某个人的主页
    public static final String FUNCTION_MESSAGE_ENTER = "message_enter";            //进入某个人的个人主页

    /**
     * Keys for one person's page all share the message_ prefix.
     */
    public static final String FUNCTION_MESSAGE_PHOTO_CLICK = "message_photo_click";//信息点按头像

    public static final String FUNCTION_MESSAGE_ALERT = "message_alert";            //信息弹框

    public static final String FUNCTION_MESSAGE_EDIT = "message_edit";              //编辑按钮

    public static final String FUNCTION_MESSAGE_DELETE = "message_delete";          //删除按钮


    //远程控制
    public static final String FUNCTION_VIDEO_ENTER = "video_enter";                 //进入远程控制

    /**
     * Connection outcome is split into a success/failure pair. The in-call actions below each have
     * their own key.
     */
    public static final String FUNCTION_VIDEO_CONNECT_SUC = "video_connect_suc";     //远程连接成功

    public static final String FUNCTION_VIDEO_CONNECT_FAIL = "video_connect_fail";     //远程连接失败

    public static final String FUNCTION_VIDEO_SEND_FACE = "video_send_face";     //视频_发送表情

    public static final String FUNCTION_VIDEO_SEND_TEXT = "video_send_text";     //视频_发送文字

    public static final String FUNCTION_VIDEO_SCREENSHOT = "video_screenshot";    //视频_截屏

    public static final String FUNCTION_VIDEO_SPEAK = "video_speak";     //视频 对讲

    public static final String FUNCTION_VIDEO_TURN = "video_turn";     //视频 转动


    //闹钟提醒
    public static final String FUNCTION_REMIND_ENTER = "remind_enter";              //进入闹钟提醒

    /**
     * The alarm group keys all begin with remind_.
     */
    public static final String FUNCTION_REMIND_MODEL = "remind_model";              //点击闹钟模型

    public static final String FUNCTION_REMIND_ADD = "remind_add";                  //添加闹钟

    public static final String FUNCTION_REMIND_SEND = "remind_send";               //发送闹钟

    public static final String FUNCTION_REMIND_REPLAY = "remind_replay";            //点击回放

    public static final String FUNCTION_REMIND_DISCOVER = "remind_discover";        //点击好友发现

    /**
     * The switch key is chosen by the state the switch moves to: on uses this one, off the next.
     */
    public static final String FUNCTION_REMIND_SWITCH_ON = "remind_switch_on";      //点击好友创建的闹钟开关（开）

    public static final String FUNCTION_REMIND_SWITCH_OFF = "remind_switch_off";    //点击好友创建的闹钟开关（关）


    //技能测试
    public static final String FUNCTION_SKILL_ENTER = "skill_enter";                 //进入技能

    /**
     * Eight skill keys follow the same order as the eight tip groups SkillFragment builds under
     * keys 1 to 8. skill_fortune sits in the sixth place, matching the constellation tips at key
     * 6.
     */
    public static final String FUNCTION_SKILL_WEATHER = "skill_weather";               //点击“天气”

    public static final String FUNCTION_SKILL_TIME = "skill_time";                   //点击“时间日期”

    public static final String FUNCTION_SKILL_AIR = "skill_air";                     //点击“PM2.5”

    public static final String FUNCTION_SKILL_FM = "skill_fm";                       //点击“电台”

    public static final String FUNCTION_SKILL_REMIND = "skill_remind";               //点击“闹钟”

    public static final String FUNCTION_SKILL_FORTUNE = "skill_fortune";             //点击“星座”

    public static final String FUNCTION_SKILL_CHAT = "skill_chat";                   //点击“闲聊”

    /**
     * Last of the eight skill keys, matching the music tips at key 8.
     */
    public static final String FUNCTION_SKILL_MUSIC = "skill_music";                 //点击音乐



    //  其他
    public static final String FUNCTION_SEND_TEXT = "send_text";                     //发送文字

    /**
     * Distinct from video_send_face and video_send_text above, so sends from the video screen are
     * counted apart from these.
     */
    public static final String FUNCTION_SEND_FACE = "send_face";                     //发送表情


    //  wifi灵声
    public static final String FUNCTION_SOUND_CONFIG = "sound_config";                 //wifi灵声配网

    /**
     * Forms a success/failure pair with the next key, like the 3G group.
     */
    public static final String FUNCTION_SOUND_CONFIG_SUC = "sound_config_suc";          //wifi灵声 成功

    public static final String FUNCTION_SOUND_CONFIG_FAIL = "sound_config_fail";        //wifi灵声 失败


    //设置
    public static final String FUNCTION_SETTING_ENTER = "setting_enter";                    //进入设置页面

    public static final String FUNCTION_SETTING_NETWORK = "setting_network";                //网络配置

    public static final String FUNCTION_SETTING_ASSURANCE = "setting_assurance";            //保修手册

    public static final String FUNCTION_SETTING_ASSURANCE_SUC = "setting_assurance_suc";    //保修手册填写成功

    public static final String FUNCTION_SETTING_ASSURANCE_FAIL = "setting_assurance_fail";  //保修手册填写失败

    public static final String FUNCTION_SETTING_RESTART = "setting_restart";                //重启

    public static final String FUNCTION_SETTING_DEBAND = "setting_deband";                  //解除绑定

    /**
     * The only constant without the FUNCTION_ prefix. Its value still follows the lowercase-name
     * rule.
     */
    public static final String SETTING_VOLUME = "setting_volume";                           //音量调整

    /**
     * On and off are separate keys, picked by the state the setting moves to, as with the security
     * pair below.
     */
    public static final String FUNCTION_SETTING_VIDEOTIP_ON = "setting_videotip_on";        //开启视频提醒

    public static final String FUNCTION_SETTING_VIDEOTIP_OFF = "setting_videotip_off";      //关闭视频提醒

    public static final String FUNCTION_SETTING_SECURITY_ON = "setting_security_on";        //打开安防监控

    /**
     * Last key of the setting group, the off half of the security pair.
     */
    public static final String FUNCTION_SETTING_SECURITY_OFF = "setting_security_off";      //关闭安防监控
}
