package com.velritix.family;

public final class R {

    public static final class styleable {

        public static final int[] AbstractWheelView = {
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };

        public static final int   AbstractWheelView_isAllVisible                   = 1;
        public static final int   AbstractWheelView_isCyclic                       = 8;
        public static final int   AbstractWheelView_itemOffsetPercent              = 2;
        public static final int   AbstractWheelView_itemsDimmedAlpha               = 7;
        public static final int   AbstractWheelView_itemsPadding                   = 3;
        public static final int   AbstractWheelView_selectionDivider               = 6;
        public static final int   AbstractWheelView_selectionDividerActiveAlpha    = 5;
        public static final int   AbstractWheelView_selectionDividerDimmedAlpha    = 4;
        public static final int   AbstractWheelView_visibleItems                   = 0;

        public static final int[] CircleImageView = {
                0x7f01000a, 0x7f01000b
        };

        public static final int   CircleImageView_border_color                     = 1;
        public static final int   CircleImageView_border_width                     = 0;

        public static final int[] CircularProgressButton = {
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
                0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };

        public static final int   CircularProgressButton_cpb_colorIndicator             = 8;
        public static final int   CircularProgressButton_cpb_colorIndicatorBackground   = 9;
        public static final int   CircularProgressButton_cpb_colorProgress              = 7;
        public static final int   CircularProgressButton_cpb_cornerRadius               = 12;
        public static final int   CircularProgressButton_cpb_iconComplete               = 11;
        public static final int   CircularProgressButton_cpb_iconError                  = 10;
        public static final int   CircularProgressButton_cpb_paddingProgress            = 13;
        public static final int   CircularProgressButton_cpb_selectorComplete           = 1;
        public static final int   CircularProgressButton_cpb_selectorError              = 2;
        public static final int   CircularProgressButton_cpb_selectorIdle               = 0;
        public static final int   CircularProgressButton_cpb_textComplete               = 3;
        public static final int   CircularProgressButton_cpb_textError                  = 5;
        public static final int   CircularProgressButton_cpb_textIdle                   = 4;
        public static final int   CircularProgressButton_cpb_textProgress               = 6;

        public static final int[] ComboSeekBar = {
                0x7f01001a, 0x7f01001b, 0x7f01001c
        };

        public static final int   ComboSeekBar_color      = 0;
        public static final int   ComboSeekBar_multiline  = 2;
        public static final int   ComboSeekBar_textSize   = 1;

        public static final int[] CustomTheme = {
                0x7f01001d
        };

        public static final int   CustomTheme_gifMoviewViewStyle = 0;

        public static final int[] GifMoviewView = {
                0x7f01001e, 0x7f01001f
        };

        public static final int   GifMoviewView_gif    = 0;
        public static final int   GifMoviewView_paused = 1;

        public static final int[] MaterialView = {
                0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024
        };

        public static final int   MaterialView_mask_color        = 3;
        public static final int   MaterialView_mask_color_alpha  = 4;
        public static final int   MaterialView_nomal_color       = 0;
        public static final int   MaterialView_press_color       = 1;
        public static final int   MaterialView_shader_color      = 2;

        public static final int[] Panel = {
                0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
                0x7f01002a, 0x7f01002b, 0x7f01002c
        };

        public static final int   Panel_animationDuration   = 0;
        public static final int   Panel_closedHandle        = 7;
        public static final int   Panel_content             = 3;
        public static final int   Panel_handle              = 2;
        public static final int   Panel_linearFlying        = 4;
        public static final int   Panel_openedHandle        = 6;
        public static final int   Panel_position            = 1;
        public static final int   Panel_weight              = 5;

        public static final int[] SlidingMenu = {
                0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
                0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a
        };

        public static final int   SlidingMenu_behindOffset      = 3;
        public static final int   SlidingMenu_behindScrollScale = 5;
        public static final int   SlidingMenu_behindWidth       = 4;
        public static final int   SlidingMenu_fadeDegree        = 11;
        public static final int   SlidingMenu_fadeEnabled       = 10;
        public static final int   SlidingMenu_mode              = 0;
        public static final int   SlidingMenu_selectorDrawable  = 13;
        public static final int   SlidingMenu_selectorEnabled   = 12;
        public static final int   SlidingMenu_shadowDrawable    = 8;
        public static final int   SlidingMenu_shadowWidth       = 9;
        public static final int   SlidingMenu_touchModeAbove    = 6;
        public static final int   SlidingMenu_touchModeBehind   = 7;
        public static final int   SlidingMenu_viewAbove         = 1;
        public static final int   SlidingMenu_viewBehind        = 2;

        public static final int[] WheelHorizontalView = {
                0x7f01003b
        };

        public static final int   WheelHorizontalView_selectionDividerWidth = 0;

        public static final int[] WheelVerticalView = {
                0x7f01003c
        };

        public static final int   WheelVerticalView_selectionDividerHeight = 0;

        public static final int[] energyBar = {
                0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                0x7f010042, 0x7f010043
        };

        public static final int   energyBar_bar_background_color        = 1;
        public static final int   energyBar_bar_default_color           = 4;
        public static final int   energyBar_bar_gradient_end_color      = 3;
        public static final int   energyBar_bar_gradient_start_color    = 2;
        public static final int   energyBar_bar_outside_size            = 6;
        public static final int   energyBar_bar_view_size               = 5;
        public static final int   energyBar_bar_width                   = 0;

    }

    public static final class xml {
        public static final int preferences = 0x7f050000;
    }

    public static final class style {
        public static final int ActivityDialogThemes          = 0x7f070001;
        public static final int AnimationActivity             = 0x7f070002;
        public static final int AppBaseTheme                  = 0x7f070000;
        public static final int AppTheme                      = 0x7f070003;
        public static final int CustomCheckboxTheme           = 0x7f070004;
        public static final int FullscreenDialog              = 0x7f070005;
        public static final int NewDialog                     = 0x7f070006;
        public static final int NewDialogHaveTitle            = 0x7f070007;
        public static final int NewDialogShowKb               = 0x7f070008;
        public static final int NotificationText              = 0x7f070009;
        public static final int NotificationTitle             = 0x7f07000a;
        public static final int ShadowTextWhite               = 0x7f07000b;
        public static final int ThemeActivity                 = 0x7f07000c;
        public static final int ThemeTansActivity             = 0x7f07000d;
        public static final int Theme_audioDialog             = 0x7f07000e;
        public static final int Transparent_animation_theme   = 0x7f07000f;
        public static final int Transparent_theme             = 0x7f070010;
        public static final int Widget_GifMoviewView          = 0x7f070011;
        public static final int buttonComStyle                = 0x7f070012;
        public static final int buttonCustomStyle             = 0x7f070013;
        public static final int dialog_title_style            = 0x7f070014;
        public static final int emotion_text_style            = 0x7f070015;
        public static final int guide_text                    = 0x7f070016;
        public static final int help_arrow_style              = 0x7f070017;
        public static final int help_item_content_style       = 0x7f070018;
        public static final int help_item_layout_style        = 0x7f070019;
        public static final int help_item_title_style         = 0x7f07001a;
        public static final int itemTextStyle                 = 0x7f07001b;
        public static final int sensor_icon_style             = 0x7f07001c;
        public static final int textErrorTipStyle             = 0x7f07001d;
    }

    public static final class string {
        public static final int action_settings                    = 0x7f0c0000;
        public static final int active_roobo                       = 0x7f0c0001;
        public static final int add_device                         = 0x7f0c0002;
        public static final int add_device_failed                  = 0x7f0c0003;
        public static final int add_device_prep_tip                = 0x7f0c0004;
        public static final int add_device_processing              = 0x7f0c0005;
        public static final int add_device_searching               = 0x7f0c0006;
        public static final int add_device_success                 = 0x7f0c0007;
        public static final int add_master                         = 0x7f0c0008;
        public static final int add_master_by_soundwave            = 0x7f0c0009;
        public static final int add_master_by_wifi                 = 0x7f0c000a;
        public static final int add_master_success                 = 0x7f0c000b;
        public static final int add_master_tip                     = 0x7f0c000c;
        public static final int add_sensor                         = 0x7f0c000d;
        public static final int add_sensor_fail                    = 0x7f0c000e;
        public static final int add_sensor_success                 = 0x7f0c000f;
        public static final int add_sensor_tip                     = 0x7f0c0010;
        public static final int add_user                           = 0x7f0c0011;
        public static final int add_wifi                           = 0x7f0c0012;
        public static final int agree                              = 0x7f0c0013;
        public static final int and                                = 0x7f0c0014;
        public static final int anim_downloading                   = 0x7f0c0015;
        public static final int app_channel                        = 0x7f0c0016;
        public static final int app_exception                      = 0x7f0c0017;
        public static final int app_name                           = 0x7f0c0018;
        public static final int app_version                        = 0x7f0c0019;
        public static final int arg_user_secure                    = 0x7f0c001a;
        public static final int auto_defense_off_failed            = 0x7f0c001b;
        public static final int auto_defense_off_loading           = 0x7f0c001c;
        public static final int auto_defense_off_succeed           = 0x7f0c001d;
        public static final int auto_defense_on_failed             = 0x7f0c001e;
        public static final int auto_defense_on_loading            = 0x7f0c001f;
        public static final int auto_defense_on_succeed            = 0x7f0c0020;
        public static final int beep_alarm                         = 0x7f0c0021;
        public static final int beep_event                         = 0x7f0c0022;
        public static final int beep_msg                           = 0x7f0c0023;
        public static final int begin_scan_qr                      = 0x7f0c0024;
        public static final int bind_fail                          = 0x7f0c0025;
        public static final int bind_master_quick_failed           = 0x7f0c0026;
        public static final int bind_master_quick_succeed          = 0x7f0c0027;
        public static final int bind_success                       = 0x7f0c0028;
        public static final int binded_this_master                 = 0x7f0c0029;
        public static final int binding_master                     = 0x7f0c002a;
        public static final int binding_master_quick               = 0x7f0c002b;
        public static final int btn_config_master                  = 0x7f0c002c;
        public static final int butn_accept                        = 0x7f0c002d;
        public static final int butn_add                           = 0x7f0c002e;
        public static final int butn_back                          = 0x7f0c002f;
        public static final int butn_bind                          = 0x7f0c0030;
        public static final int butn_bind_phone                    = 0x7f0c0031;
        public static final int butn_camera                        = 0x7f0c0032;
        public static final int butn_cancel                        = 0x7f0c0033;
        public static final int butn_change_wifi                    = 0x7f0c0034;
        public static final int butn_check                         = 0x7f0c0035;
        public static final int butn_choose_character              = 0x7f0c0036;
        public static final int butn_config_roobo                  = 0x7f0c0037;
        public static final int butn_confirm                       = 0x7f0c0038;
        public static final int butn_create                        = 0x7f0c0039;
        public static final int butn_delete                        = 0x7f0c003a;
        public static final int butn_delete_master                 = 0x7f0c003b;
        public static final int butn_device_setting                = 0x7f0c003c;
        public static final int butn_download                      = 0x7f0c003d;
        public static final int butn_finish                        = 0x7f0c003e;
        public static final int butn_gallery                       = 0x7f0c003f;
        public static final int butn_iknow                         = 0x7f0c0040;
        public static final int butn_input_sivice                  = 0x7f0c0041;
        public static final int butn_install_finish                = 0x7f0c0042;
        public static final int butn_install_normal                = 0x7f0c0043;
        public static final int butn_invite_now                    = 0x7f0c0044;
        public static final int butn_know                          = 0x7f0c0045;
        public static final int butn_login                         = 0x7f0c0046;
        public static final int butn_login1                        = 0x7f0c0047;
        public static final int butn_next                          = 0x7f0c0048;
        public static final int butn_prev                          = 0x7f0c0049;
        public static final int butn_preview                       = 0x7f0c004a;
        public static final int butn_regist                        = 0x7f0c004b;
        public static final int butn_regist_comp                   = 0x7f0c004c;
        public static final int butn_register                      = 0x7f0c004d;
        public static final int butn_rereq                         = 0x7f0c004e;
        public static final int butn_resend_disable                = 0x7f0c004f;
        public static final int butn_resend_enable                 = 0x7f0c0050;
        public static final int butn_restart                       = 0x7f0c0051;
        public static final int butn_retry                         = 0x7f0c0052;
        public static final int butn_save                          = 0x7f0c0053;
        public static final int butn_save_pic                      = 0x7f0c0054;
        public static final int butn_scan                          = 0x7f0c0055;
        public static final int butn_scan_dialog                   = 0x7f0c0056;
        public static final int butn_scan_serial                   = 0x7f0c0057;
        public static final int butn_send                          = 0x7f0c0058;
        public static final int butn_send_invite                   = 0x7f0c0059;
        public static final int butn_send_vcode                    = 0x7f0c005a;
        public static final int butn_setting                       = 0x7f0c005b;
        public static final int butn_skip                          = 0x7f0c005c;
        public static final int butn_start_config                  = 0x7f0c005d;
        public static final int butn_twocode                       = 0x7f0c005e;
        public static final int butn_update                        = 0x7f0c005f;
        public static final int button_custom_product_search       = 0x7f0c0060;
        public static final int button_ok                          = 0x7f0c0061;
        public static final int button_open_browser                = 0x7f0c0062;
        public static final int button_search_book_contents        = 0x7f0c0063;
        public static final int button_share_by_email              = 0x7f0c0064;
        public static final int button_share_by_sms                = 0x7f0c0065;
        public static final int button_web_search                  = 0x7f0c0066;
        public static final int button_wifi                        = 0x7f0c0067;
        public static final int call                               = 0x7f0c0068;
        public static final int calling                            = 0x7f0c0069;
        public static final int cancel_alarm_dialog_content        = 0x7f0c006a;
        public static final int cancel_alarm_dialog_title          = 0x7f0c006b;
        public static final int change_device_name                 = 0x7f0c006c;
        public static final int change_manager                     = 0x7f0c006d;
        public static final int change_my_name                     = 0x7f0c006e;
        public static final int change_name                        = 0x7f0c006f;
        public static final int change_pwd                         = 0x7f0c0070;
        public static final int change_wifi                        = 0x7f0c0071;
        public static final int character_crazy                    = 0x7f0c0072;
        public static final int character_nomal                    = 0x7f0c0073;
        public static final int charging                           = 0x7f0c0074;
        public static final int check                              = 0x7f0c0075;
        public static final int check_led_status                   = 0x7f0c0076;
        public static final int check_no_need_update               = 0x7f0c0077;
        public static final int check_pwd_failed                   = 0x7f0c0078;
        public static final int check_succeed                      = 0x7f0c0079;
        public static final int check_succeed_message              = 0x7f0c007a;
        public static final int check_update_error                 = 0x7f0c007b;
        public static final int check_updating                     = 0x7f0c007c;
        public static final int check_version_is_latest            = 0x7f0c007d;
        public static final int checking_pwd                       = 0x7f0c007e;
        public static final int choose_change_network_way          = 0x7f0c007f;
        public static final int choose_connect_wifi                = 0x7f0c0080;
        public static final int choose_wifi_hint                   = 0x7f0c0081;
        public static final int city_can_not_null                  = 0x7f0c0082;
        public static final int clear_cache_content                = 0x7f0c0083;
        public static final int clear_cache_empty                  = 0x7f0c0084;
        public static final int clear_cache_succeed                = 0x7f0c0085;
        public static final int clear_cache_title                  = 0x7f0c0086;
        public static final int clearing_cache                     = 0x7f0c0087;
        public static final int click_for_pause                    = 0x7f0c0088;
        public static final int click_for_play                     = 0x7f0c0089;
        public static final int click_to_resend_soundwave          = 0x7f0c008a;
        public static final int click_to_send_soundwave            = 0x7f0c008b;
        public static final int close                              = 0x7f0c008c;
        public static final int cloud_butn_delete                  = 0x7f0c008d;
        public static final int cloud_butn_download                = 0x7f0c008e;
        public static final int config_net_fifth_step              = 0x7f0c008f;
        public static final int config_net_first_step              = 0x7f0c0090;
        public static final int config_net_fouth_step              = 0x7f0c0091;
        public static final int config_net_second_step             = 0x7f0c0092;
        public static final int config_net_third_step              = 0x7f0c0093;
        public static final int config_network_by_soundwave        = 0x7f0c0094;
        public static final int config_network_by_wifi             = 0x7f0c0095;
        public static final int config_wifi_dialog_title           = 0x7f0c0096;
        public static final int config_wifi_failed                 = 0x7f0c0097;
        public static final int config_wifi_name_hint              = 0x7f0c0098;
        public static final int config_wifi_pwd_dialog_hint        = 0x7f0c0099;
        public static final int config_wifi_pwd_dialog_title       = 0x7f0c009a;
        public static final int config_wifi_pwd_hint               = 0x7f0c009b;
        public static final int config_wifi_succeed                = 0x7f0c009c;
        public static final int configed_wifi                      = 0x7f0c009d;
        public static final int configing                          = 0x7f0c009e;
        public static final int congig_succed_dialog_message       = 0x7f0c009f;
        public static final int connect_master                     = 0x7f0c00a0;
        public static final int connect_roobo                      = 0x7f0c00a1;
        public static final int connecting_sensor                  = 0x7f0c00a2;
        public static final int contains_special_character         = 0x7f0c00a3;
        public static final int content_can_not_null               = 0x7f0c00a4;
        public static final int control_defense                    = 0x7f0c00a5;
        public static final int control_defense_time_tip           = 0x7f0c00a6;
        public static final int control_defense_tip                = 0x7f0c00a7;
        public static final int control_time                       = 0x7f0c00a8;
        public static final int copyright                          = 0x7f0c00a9;
        public static final int corner                             = 0x7f0c00aa;
        public static final int crazy_tip                          = 0x7f0c00ab;
        public static final int crop_decode_failed                 = 0x7f0c00ac;
        public static final int crop_image_toosmall                = 0x7f0c00ad;
        public static final int crop_query_failed                  = 0x7f0c00ae;
        public static final int deblocking_func                    = 0x7f0c00af;
        public static final int declare                            = 0x7f0c00b0;
        public static final int defense_off_failed                 = 0x7f0c00b1;
        public static final int defense_off_loading                = 0x7f0c00b2;
        public static final int defense_off_succeed                = 0x7f0c00b3;
        public static final int defense_on_failed                  = 0x7f0c00b4;
        public static final int defense_on_loading                 = 0x7f0c00b5;
        public static final int defense_on_succeed                 = 0x7f0c00b6;
        public static final int defense_toggle_off                 = 0x7f0c00b7;
        public static final int defense_toggle_on                  = 0x7f0c00b8;
        public static final int del_device_confirm_title           = 0x7f0c00b9;
        public static final int del_device_failed                  = 0x7f0c00ba;
        public static final int del_device_processing              = 0x7f0c00bb;
        public static final int del_device_succeed                 = 0x7f0c00bc;
        public static final int del_fail                           = 0x7f0c00bd;
        public static final int del_master_content                 = 0x7f0c00be;
        public static final int del_master_failed                  = 0x7f0c00bf;
        public static final int del_master_title                   = 0x7f0c00c0;
        public static final int del_msg_fail                       = 0x7f0c00c1;
        public static final int del_msg_succ                       = 0x7f0c00c2;
        public static final int del_msging                         = 0x7f0c00c3;
        public static final int del_user_msg                       = 0x7f0c00c4;
        public static final int del_user_notify                    = 0x7f0c00c5;
        public static final int delete_device                      = 0x7f0c00c6;
        public static final int delete_master_failed               = 0x7f0c00c7;
        public static final int delete_mem                         = 0x7f0c00c8;
        public static final int delete_remind_fail                 = 0x7f0c00c9;
        public static final int delete_remind_suc                  = 0x7f0c00ca;
        public static final int delete_remind_tip                  = 0x7f0c00cb;
        public static final int delete_user_failed                 = 0x7f0c00cc;
        public static final int deleting_master                    = 0x7f0c00cd;
        public static final int deleting_remind                    = 0x7f0c00ce;
        public static final int deleting_user                      = 0x7f0c00cf;
        public static final int deling_master                      = 0x7f0c00d0;
        public static final int devices_null                       = 0x7f0c00d1;
        public static final int devices_num                        = 0x7f0c00d2;
        public static final int dialog_choice_country              = 0x7f0c00d3;
        public static final int dialog_choice_ssid                 = 0x7f0c00d4;
        public static final int disturb_off_failed                 = 0x7f0c00d5;
        public static final int disturb_off_loading                = 0x7f0c00d6;
        public static final int disturb_off_succeed                = 0x7f0c00d7;
        public static final int disturb_on_failed                  = 0x7f0c00d8;
        public static final int disturb_on_loading                 = 0x7f0c00d9;
        public static final int disturb_on_succeed                 = 0x7f0c00da;
        public static final int downloadFail                       = 0x7f0c00db;
        public static final int downloadFinish                     = 0x7f0c00dc;
        public static final int download_res_tip_content           = 0x7f0c00dd;
        public static final int downloaded                         = 0x7f0c00de;
        public static final int downloading                        = 0x7f0c00df;
        public static final int dynamic_monitoring                 = 0x7f0c00e0;
        public static final int dynamic_monitoring_tip             = 0x7f0c00e1;
        public static final int emoji_amazed                       = 0x7f0c00e2;
        public static final int emoji_angry                        = 0x7f0c00e3;
        public static final int emoji_cry                          = 0x7f0c00e4;
        public static final int emoji_fear                         = 0x7f0c00e5;
        public static final int emoji_happy                        = 0x7f0c00e6;
        public static final int emoji_love                         = 0x7f0c00e7;
        public static final int emoji_meng                         = 0x7f0c00e8;
        public static final int emoji_query                        = 0x7f0c00e9;
        public static final int emoji_quick_tip                    = 0x7f0c00ea;
        public static final int emoji_sleep                        = 0x7f0c00eb;
        public static final int emoji_sweat                        = 0x7f0c00ec;
        public static final int emoji_tip                          = 0x7f0c00ed;
        public static final int emoji_wink                         = 0x7f0c00ee;
        public static final int emoji_yun                          = 0x7f0c00ef;
        public static final int emotion_update_text                = 0x7f0c00f0;
        public static final int empty_newpassword                  = 0x7f0c00f1;
        public static final int empty_not_valid_vcode              = 0x7f0c00f2;
        public static final int empty_oldpassword                  = 0x7f0c00f3;
        public static final int empty_password                     = 0x7f0c00f4;
        public static final int empty_phone                        = 0x7f0c00f5;
        public static final int empty_same_pwd                     = 0x7f0c00f6;
        public static final int empty_serial                       = 0x7f0c00f7;
        public static final int empty_vcode                        = 0x7f0c00f8;
        public static final int exp_text_tip                       = 0x7f0c00f9;
        public static final int exp_tip                            = 0x7f0c00fa;
        public static final int family_set_auto_defense            = 0x7f0c00fb;
        public static final int family_set_auto_defense_tip        = 0x7f0c00fc;
        public static final int family_set_ipc_monitor             = 0x7f0c00fd;
        public static final int family_set_ipc_monitor_tip         = 0x7f0c00fe;
        public static final int family_set_location                = 0x7f0c00ff;
        public static final int finded_master                      = 0x7f0c0100;
        public static final int floating_off                       = 0x7f0c0101;
        public static final int floating_on                        = 0x7f0c0102;
        public static final int flow_manager                       = 0x7f0c0103;
        public static final int forget_password                    = 0x7f0c0104;
        public static final int format_date_before_yesterday       = 0x7f0c0105;
        public static final int format_date_today                  = 0x7f0c0106;
        public static final int format_date_yesterday              = 0x7f0c0107;
        public static final int format_hour                        = 0x7f0c0108;
        public static final int format_minute                      = 0x7f0c0109;
        public static final int get_data_fail                      = 0x7f0c010a;
        public static final int guide_diy_add                      = 0x7f0c010b;
        public static final int guide_diy_card                     = 0x7f0c010c;
        public static final int guide_member                       = 0x7f0c010d;
        public static final int guide_music                        = 0x7f0c010e;
        public static final int guide_near_tts                     = 0x7f0c010f;
        public static final int guide_remote                       = 0x7f0c0110;
        public static final int guide_scan_qr_tip1                 = 0x7f0c0111;
        public static final int guide_scan_qr_tip2                 = 0x7f0c0112;
        public static final int guide_scanqr_master                = 0x7f0c0113;
        public static final int guide_scanqr_scan                  = 0x7f0c0114;
        public static final int guide_sensor                       = 0x7f0c0115;
        public static final int guide_skill                        = 0x7f0c0116;
        public static final int guide_tap                          = 0x7f0c0117;
        public static final int guide_video_call                   = 0x7f0c0118;
        public static final int guide_video_emoji                  = 0x7f0c0119;
        public static final int guide_video_rotate                 = 0x7f0c011a;
        public static final int guide_wake                         = 0x7f0c011b;
        public static final int hall_open                          = 0x7f0c011c;
        public static final int handle_fail                        = 0x7f0c011d;
        public static final int handle_fail_allow_aready_bind      = 0x7f0c011e;
        public static final int handle_fail_deny_aready_bind       = 0x7f0c011f;
        public static final int handle_success                     = 0x7f0c0120;
        public static final int has_heard_master_voice_reminde     = 0x7f0c0121;
        public static final int hello_roobo                        = 0x7f0c0122;
        public static final int hello_world                        = 0x7f0c0123;
        public static final int help_always_printscreen            = 0x7f0c0124;
        public static final int help_always_printscreen_content    = 0x7f0c0125;
        public static final int help_cannot_connect                = 0x7f0c0126;
        public static final int help_cannot_connect_content        = 0x7f0c0127;
        public static final int help_cannot_connect_wifi           = 0x7f0c0128;
        public static final int help_cannot_connect_wifi_content   = 0x7f0c0129;
        public static final int help_cannot_wake                   = 0x7f0c012a;
        public static final int help_cannot_wake_content           = 0x7f0c012b;
        public static final int help_config_sensor                 = 0x7f0c012c;
        public static final int help_config_sensor_content         = 0x7f0c012d;
        public static final int help_how_charge                    = 0x7f0c012e;
        public static final int help_how_charge_content            = 0x7f0c012f;
        public static final int help_how_config_wifi               = 0x7f0c0130;
        public static final int help_how_config_wifi_content       = 0x7f0c0131;
        public static final int help_how_qa                        = 0x7f0c0132;
        public static final int help_how_qa_content                = 0x7f0c0133;
        public static final int help_how_stop                      = 0x7f0c0134;
        public static final int help_how_stop_content              = 0x7f0c0135;
        public static final int help_led_bo                        = 0x7f0c0136;
        public static final int help_led_bo_content                = 0x7f0c0137;
        public static final int help_member_manager                = 0x7f0c0138;
        public static final int help_member_manager_content        = 0x7f0c0139;
        public static final int help_question                      = 0x7f0c013a;
        public static final int help_sensor_no_alarm               = 0x7f0c013b;
        public static final int help_sensor_no_alarm_content       = 0x7f0c013c;
        public static final int help_use_illustrate                = 0x7f0c013d;
        public static final int help_video                         = 0x7f0c013e;
        public static final int help_video_bad                     = 0x7f0c013f;
    }

}
