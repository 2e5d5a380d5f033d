/*
 * Holds app-wide settings as static fields: fixed identifiers, storage paths under one root, input
 * length limits, HTTP timeouts, network ports and addresses, and database settings. Most are final
 * constants, but DEBUGGABLE, the client version, window and keyboard sizes, adbMasterId and the
 * guide database fields are plain mutable statics with no synchronization that other code can
 * assign at runtime.
 */
package com.velritix.family;

public class AppConfig {

    public static boolean DEBUGGABLE = false;

    // the system has been setted into mode of no_disturb during this time.
    public static int DISTURB_TIME_START = 22;
    public static int DISTURB_TIME_END = 8;

    // 固定参数
    public static final String APP_OS = "android";
    public static final String APP_NAME = "pudding";
    public static final String APP_API_VER = "1.0";

    public static final String DEFAULT_VERSION_NAME = "1.0";

    public static final String DEFAULT_PACKAGE_NAME = "com.velritix.family";

    // 程序版本
    public static String CLIENT_VERSION_NAME;
    public static int CLIENT_VERSION_CODE;

    // SD卡路径
    public final static String PATH = "/365family/";
    public final static String PATH_TMP = PATH + "tmp/"; // 临时文件路径
    public final static String PATH_SER = PATH + "ser/"; // 服务器文件 xml
    public final static String PATH_PHOTO = PATH + "photo/";
    public final static String PATH_CLOUD = PATH + "cloud/";
    public final static String PATH_RECORDE_VOICE = PATH + "recordevoice/";
    public final static String PATH_VOICE = PATH + "voice/"; // 语音缓存
    public final static String PATH_LOG = PATH + "log/";

    public final static String PATH_SERIAL = PATH + "serial/"; // 序列号文件
    public final static String PATH_UPDATE = PATH + "update/"; // 版本更新临时目录
    public final static String PATH_DOWNLOAD = PATH + "download/"; // 下载文件临时目录

    /**
     * Resolves to /365family/ser/serGuide.
     */
    public final static String FILE_GUIDE = PATH_SER + "serGuide";

    public final static String DEFAULT_AVATAR_PREFIX = "default:";

    // 上传图片 最大尺寸
    public final static int UPLOAD_PHOTO_SIZE = 480;

    // 最小经过裁剪的图片大小
    public final static int UPLOAD_PHOTO_CROP_MIN_SIZE = 100;

    // 相关数据字段长度定义
    public final static int NAME_MAX_LENGTH = 10;
    public final static int QUESTION_MAX_LENGTH = 60;

    public final static String TOKEN_PREFIX_FIRST = "YOUR_TOKEN_PREFIX_FIRST";
    public final static String TOKEN_PREFIX_SECOND = "YOUR_TOKEN_PREFIX_SECOND";
    public final static String PASSWORD_PREFIX = "YOUR_PASSWORD_PREFIX";

    public final static String VALID_CODE_PREFIX = "YOUR_VALID_CODE_PREFIX";
    public final static int VCODE_LENGTH = 4;
    public final static int PASSWORD_MIN_LENGTH = 6;
    public final static int PHONE_LENGTH = 13;
    public final static int PHONE_TRIM_LENGTH = 11;
    // 验证码输入间隔
    public final static int VALID_CODE_INPUT_INTERVAL = 60;

    // 设备相关
    public static int WINDOW_WIDTH = 0;
    public static int WINDOW_HEIGHT = 0;

    // SKILL相关
    public final static String SKILL_REQ_HEAD = "你可以这样对我说 ";
    public final static String TIME_SPLIT = "~";
    public static final String TIME_HO_SPLIT = ":";

    public final static String URL_START_WITH_HTTPS = "https";

    // 每页数量
    public final static int PAGE_SIZE = 10;

    /**
     * The long-time pair doubles the connection value and triples the socket value: 30000 becomes
     * 60000, and 60000 becomes 180000.
     */
    public static final int HTTP_TIMEOUT_CONNECTION = 30000;
    public static final int HTTP_TIMEOUT_SOCKET = 60000;

    public static final int HTTP_TIMEOUT_CONNECTION_LONG_TIME = 60000;
    public static final int HTTP_TIMEOUT_SOCKET_LONG_TIME = 180000;

    // 默认软键盘高度
    public static int KEYBOARD_DEFAULT_MIN_HEIGHT = 100;

    public final static String MEM_MYSELF_NAME_HEAD = "(我)";

    // 每页显示表情数量
    public final static int NO_OF_EMOTICONS_PER_PAGE = 2;

    public final static long CHECKER_HOME_INTERVAl = 2000;

    public final static int TTS_LENGTH = 30;

    public static final String JUAN_MASTER_AP_NAME_PREFIX = "JUAN_";
    public static final String JUAN_MASTER_AP_PASSWORD = "YOUR_AP_PASSWORD";
    public static final int JUAN_MASTER_AP_PORT = 12345;
    // with the address setting (family.server) the robot's addresses are this machine
    public static final String JUAN_MASTER_AP_ADDRESS = System.getProperty("family.server") == null ? "192.168.43.1" : "127.0.0.1";

    public static final int JUAN_ADB_SOCKET_PORT = 28459;
    public static String adbMasterId;

    /**
     * Follows the same rule as the AP address: without family.server it is the limited broadcast
     * address, otherwise loopback.
     */
    public static final String JUAN_LAN_BROADCAST_HOST = System.getProperty("family.server") == null ? "255.255.255.255" : "127.0.0.1";
    public static final int JUAN_LAN_BROADCAST_PORT = 12345;

    public static String GUIDE_DATABASE_NAME = "guide.db";
    public static int GUIDE_DATABASE_VERSION = 1;
    public static int GUIDE_DATABASE_ID = 1;


    public static String PAPER_TYPE_1 = "身份证";
    public static int POSTALCODE_LENGTH = 6;
}
