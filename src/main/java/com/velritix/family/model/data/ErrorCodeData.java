/*
 * Maps the server's integer result codes to Chinese user-facing messages and exposes public code
 * constants for callers to compare against. The map is filled once, in a static initializer, when
 * the class is first loaded. getErrorMsg is the only lookup, and it reads only the map, so a
 * constant whose code has no map entry yields null. Several constants share one code value, so
 * they cannot be told apart by value.
 */
package com.velritix.family.model.data;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeData {

    /**
     * Only the static block below writes to this map, and nothing in this class changes it
     * afterwards. The field is declared before the block, so it already exists when the puts run.
     * A later put for a code replaces an earlier one.
     */
    private static Map<Integer, String> errCodeAndMsgMap = new HashMap<Integer, String>();
    static {
        // This entry for -2 is replaced by the second put for -2 further down, so lookups of -2
        // return that later text.
        errCodeAndMsgMap.put(-2, "服务器异常，请稍后再试"); // 服务器异常，请稍后再试
        errCodeAndMsgMap.put(-110, "手机号没有注册"); // 手机号没有注册
        // This entry is also overwritten. The later put for -12 wins, so getErrorMsg(-12) returns
        // the parameter-check message, not the phone-number one.
        errCodeAndMsgMap.put(-12, "电话号码错误"); // 电话号码错误
        errCodeAndMsgMap.put(-111, "您输入的密码有误"); // 密码错误
        errCodeAndMsgMap.put(-214, "该用户已经绑定过此设备，不需要重复绑定"); // 该用户已经绑定过此设备，不需要重复绑定
        errCodeAndMsgMap.put(-30, "验证码超时或无效，请重新获取"); // 验证码超时或无效，请重新获取
        errCodeAndMsgMap.put(-115, "该手机已经注册，请直接登陆"); // 该手机已经注册，请直接登陆
        errCodeAndMsgMap.put(-216, "您已经同意/拒绝了绑定，不需要重复操作"); // 已经同意/拒绝了绑定
        errCodeAndMsgMap.put(-215, "绑定的设备号不存在，请确认绑定的设备号是否正确"); // 绑定的设备号不存在，请确认绑定的设备号是否正确
        errCodeAndMsgMap.put(-212, "此号已经被邀请过了，不需要重复操作"); // 此号已经被邀请过了，不需要重复操作
        errCodeAndMsgMap.put(-102, "token过期或无效"); // token过期或无效
        errCodeAndMsgMap.put(-210, "该用户没有绑定该设备"); // 该用户没有绑定该设备
        errCodeAndMsgMap.put(-211, "你没有解绑其他人的权限"); // 你没有解绑其他人的权限
        errCodeAndMsgMap.put(-213, "发送邀请失败"); // 发送邀请失败
        errCodeAndMsgMap.put(-230, "定位器当前正在执行命令，稍后重试"); // 定位器当前正在执行命令，稍后重试
        errCodeAndMsgMap.put(-250, "模块名不存在"); // 模块名不存在
        errCodeAndMsgMap.put(-1, "出错啦，请重新操作");
        // This is the second put for -2 and the value that stays in the map.
        // SERVER_WENT_WRONG_CODE and DB_NOT_CONNECT_CODE both resolve to it.
        errCodeAndMsgMap.put(-2, "服务器出错啦，请稍后再试");// 服务器出错啦，请稍后再试
        errCodeAndMsgMap.put(-5, "数据库查询没有找到符合条件的数据");// 数据库查询没有找到符合条件的数据
        errCodeAndMsgMap.put(-40, "发送短信失败");// 发送短信失败
        errCodeAndMsgMap.put(-302, "名称至少为2个字符");// 名称至少为2个字符
        errCodeAndMsgMap.put(-135, "名称至少为2个字符");// 名称至少为2个字符
        errCodeAndMsgMap.put(-321, " 布丁不在线，请确认布丁是否开机");// 布丁不在线，请确认布丁是否开机
        errCodeAndMsgMap.put(-314, "该用户已经绑定过该布丁");// 该用户已经绑定过该布丁
        errCodeAndMsgMap.put(-319, "这条消息已经被处理过了");// 这条消息已经被处理过了
        errCodeAndMsgMap.put(-136, "更新的手机号不能是当前手机号");// 更新的手机号不能是当前手机号
        errCodeAndMsgMap.put(-312, "您没有绑定此布丁");// 您没有绑定此布丁
        errCodeAndMsgMap.put(-303, "您没有绑定该运动传感器");// 您没有绑定该运动传感器
        // This is the second put for -12, so PHONE_TYPE_ERROR_CODE and CHECK_PARAM_FAIL_CODE both
        // resolve to this message.
        errCodeAndMsgMap.put(-12, "请确认参数正确");
        errCodeAndMsgMap.put(-364, "无效二维码，请确认您扫的是否是布丁的二维码");
        errCodeAndMsgMap.put(-306, "布丁序列号不存在");
        errCodeAndMsgMap.put(-370, "不支持此身份验证类型");
        errCodeAndMsgMap.put(-502, "网络连接异常");
        errCodeAndMsgMap.put(-50, "api版本过旧已经完全不再兼容，也不再提供服务，必须升级app");
        errCodeAndMsgMap.put(-51, "api版本已经升级，部分功能还可以使用，建议升级app");
        errCodeAndMsgMap.put(-320, "邀请太频繁,请等会再试"); 
        errCodeAndMsgMap.put(-1000, "没有更多数据");
        errCodeAndMsgMap.put(-345, "布丁已收录相同的问题和答案");//已收录相同的问题和答案
        // 500 is the only positive key. Its text is the one the first -2 put used, so results of
        // 500 and -2 show slightly different wording.
        errCodeAndMsgMap.put(500, "服务器异常，请稍后再试");
    }
    
    /**
     * Zero has no map entry, so getErrorMsg(SUCCESS_CODE) returns null.
     */
    public static final int SUCCESS_CODE = 0;    
    public static final int UNKNOWN_ERROR_CODE = -1;
    private static final String UNKNOWN_ERROR_MSG = "出错啦，请重新操作";
    
    public static final int SERVER_WENT_WRONG_CODE = -2;//服务器异常
    public static final int SERVER_WENT_WRONG_CODE_OTHER = 500;
    private static final String SERVER_WENT_WRONG_MSG = "服务器异常，请稍后再试";
    
    /**
     * Neither -3 nor -4 (below) is a key in the map, so getErrorMsg returns null for both.
     */
    public static final int DATABASE_HANDLE_FAILED_CODE = -3;//数据库操作失败
    
    public static final int UPDATE_NOT_NEED = -4;// 没有更新内容
    
    public static final int DB_NOT_HAVE_DATA_CODE = -5;//在DB中没有找到符合条件的数据
    private static final String DB_NOT_HAVE_DATA_MSG = "数据库查询没有找到符合条件的数据";
    
    /**
     * This has the same value as SERVER_WENT_WRONG_CODE, so a -2 result cannot distinguish a
     * database connection failure from other server failures. Both read the message from the
     * second -2 put.
     */
    public static final int DB_NOT_CONNECT_CODE = -2;//数据库连接失败
    private static final String DB_NOT_CONNECT_MSG =  "服务器出错啦，请稍后再试";//数据库连接失败
    
    public static final int PHONE_NOT_REGISTED_CODE = -110;//手机号没注册
    private static final String PHONE_NOT_REGISTED_MSG = "手机号没有注册";
    
    /**
     * This equals CHECK_PARAM_FAIL_CODE. Because that later put wins, a lookup of this code shows
     * the parameter message, not PHONE_TYPE_ERROR_MSG.
     */
    public static final int PHONE_TYPE_ERROR_CODE = -12;//电话号码错误
    private static final String PHONE_TYPE_ERROR_MSG = "电话号码错误";
    
    public static final int PHONE_PWD_NOT_MATCH_CODE = -111;//密码错误
    private static final String PHONE_PWD_NOT_MATCH_MSG = "您输入的密码有误";
    
    public static final int VALID_TIMEOUT_OR_NOTRIGHT_CODE = -30;//验证码校验未通过
    private static final String VALID_TIMEOUT_OR_NOTRIGHT_MSG = "验证码超时或无效，请重新获取";
    
    public static final int TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE = -102;//token 过期
    private static final String TOKEN_IS_INVALIDATE_OR_TIMEOUT_MSG = "token过期或无效";
    
    public static final int SEND_SMS_FAILED_CODE = -40;    
    private static final String SEND_SMS_FAILED_MSG = "发送短信失败";
    
    public static final int OTHER_NOT_BIND_THIS_DEVICE_CODE = -210;//该用户没有绑定该设备
    private static final String OTHER_NOT_BIND_THIS_DEVICE_MSG = "该用户没有绑定该设备";
    
    public static final int YOU_NOT_REMOVE_AUTHORITY_CODE = -211;//你不能解绑其他人的设备
    private static final String YOU_NOT_REMOVE_AUTHORITY_MSG = "你没有解绑其他人的权限";
    
    public static final int INVITE_FAILED_CODE = -213;    //邀请失败
    private static final String INVITE_FAILED_MSG = "发送邀请失败";
    
    
    public static final int NOT_HAVE_MORE_DATA_CODE = -1000;    //没有更多数据
    private static final String NOT_HAVE_MORE_DATA_MSG = "没有更多数据";
    
    /**
     * The codes -302 and -135 have separate map entries with the same minimum-length text, so
     * either lookup gives identical output.
     */
    public static final int LEAST_TWO_CHAR_CODE = -302;    //至少为2个字符
    public static final int LEAST_TWO_CHAR_CODE_1 = -135;//至少为2个字符
    private static final String LEAST_TWO_CHAR_MSG = "名称至少为2个字符";
    
    public static final int SOME_ONE_HAD_INVITED_HIM_IN_DAY_CODE = -212;//其他人已经邀请过他
    private static final String SOME_ONE_HAD_INVITED_HIM_IN_DAY_MSG = "此号已经被邀请过了，不需要重复操作";

    public static final int AREADY_ALLOWED_OR_DENY_BIND_CODE = -216;//已经同意或拒绝过绑定
    private static final String AREADY_ALLOWED_OR_DENY_BIND_MSG = "您已经同意/拒绝了绑定，不需要重复操作";
    
    public static final int INVITE_TOO_MANY_TIMES_CODE = -320;//邀请太频繁
    private static final String INVITE_TOO_MANY_TIMES_MSG = "邀请太频繁,请等会再试";
    
    public static final int DEVICE_CODE_NOT_EXIST_CODE = -215;//绑定的设备号不存在
    private static final String DEVICE_CODE_NOT_EXIST_MSG = "绑定的设备号不存在，请确认绑定的设备号是否正确";
    
    public static final int MASTER_IS_OFFLINE_CODE = -321;//布丁不在线
    private static final String MASTER_IS_OFFLINE_MSG = " 布丁不在线，请确认布丁是否开机";
    
    public static final int ALEADY_BIND_MAINCTRL_CODE = -314;
    private static final String ALEADY_BIND_MAINCTRL_MSG = "该用户已经绑定过该布丁";
    
    public static final int THIS_MSG_HAS_HANDLED_CODE = -319;//这条消息已经被处理过了
    private static final String THIS_MSG_HAS_HANDLED_MSG = "这条消息已经被处理过了";
    
    public static final int CHECK_PARAM_FAIL_CODE = -12;//请确认参数正确
    private static final String CHECK_PARAM_FAIL_MSG = "请确认参数正确";
    
    public static final int LOCATOR_PROCESSING_COMMAND_CODE = -230;//定位器当前正在执行命令，稍后重试
    private static final String LOCATOR_PROCESSING_COMMAND_MSG = "定位器当前正在执行命令，稍后重试";
    
    public static final int PHONE_IS_NOT_CHANGED_CODE = -136;//更新的手机号不能是当前手机号
    private static final String PHONE_IS_NOT_CHANGED_MSG = "更新的手机号不能是当前手机号";
    
    public static final int SETTING_MODE_NOT_EXISTS_CODE = -250;//模块名不存在
    private static final String SETTING_MODE_NOT_EXISTS_MSG = "模块名不存在";
    
    public static final int DEVICE_NOT_BIND_MC_CODE = -303;//没有绑定该运动传感器
    private static final String DEVICE_NOT_BIND_MC_MSG = "您没有绑定该运动传感器";
    

    public static final int USER_NOT_BIND_WITH_MC_CODE = -312;//用户没有绑定Mc布丁
    private static final String USER_NOT_BIND_WITH_MC_MSG = "您没有绑定此布丁";
    
    public static final int API_TOO_OLD_MUST_UPDATE_CODE = -50;//api版本过旧
    private static final String API_TOO_OLD_MUST_UPDATE_MSG = "api版本过旧已经完全不再兼容，也不再提供服务，必须升级app";
    
    public static final int API_OLD_NEED_UPDATE_CODE = -51;//api版本升级
    private static final String API_OLD_NEED_UPDATE_MSG = "api版本已经升级，部分功能还可以使用，建议升级app";
    
    public static final int UNSUPPORT_CARD_TYPE_CODE = -370;//不支持此身份验证类型
    private static final String UNSUPPORT_CARD_TYPE_MSG = "不支持此身份验证类型";
    
    public static final int MC_NOT_FOUND_CODE = -306;//序列号不存在
    private static final String MC_NOT_FOUND_MSG = "布丁序列号不存在";
    
    public static final int NET_BAD_CODE = -502;//网络异常
    private static final String NET_BAD_MSG = "网络连接异常";
    
    public static final int INVALIDATE_QR_INFO_CODE = -364;//无效二维码
    private static final String INVALIDATE_QR_INFO_MSG = "无效二维码，请确认您扫的是否是布丁的二维码";
    
    public static final int PHONE_REGISTED_CODE = -115;//手机已经注册
    private static final String PHONE_REGISTED_MSG = "该手机已经注册，请直接登陆";
    
    public static final int THE_SAME_CHAT_ALREADY_EXIST_CODE = -345;//布丁已收录相同的问题和答案 
    private static final String THE_SAME_CHAT_ALREADY_EXIST_MSG = "布丁已收录相同的问题和答案";
    
    /**
     * A plain map lookup with the int key autoboxed. It returns null for any code without an
     * entry, for example 0, -3 or -4, and never falls back to UNKNOWN_ERROR_MSG.
     */
    public static String getErrorMsg(int errorCode) {
        return errCodeAndMsgMap.get(errorCode);
    }
}
