// Stand-in for the device SDK (com.lib): the message ids (Message.what) the stand-in answers with,
// as the app's OnFunSDKResult handlers switch on them.
package com.lib;

public class EUIMSG {
    public static final int ACCOUNT_LOGIN = 5000;
    public static final int DEV_ADD = 5004;
    public static final int DEV_CHANGE = 5005;
    public static final int DEV_DELETE = 5006;
    public static final int DEV_STATE = 5009;
    public static final int REGISTER = 5011;
    public static final int EDIT_PASSWORD = 5013;
    public static final int EMAIL_CODE = 5016;
    public static final int SQUARE_VIDEO_INFO = 5026;
    public static final int CHECK_RESET_CODE = 5041;
    public static final int RESET_PASSWORD = 5042;
    public static final int USER_NAME_CHECK = 5046;
    public static final int BIND_PHONE_CODE = 5050;
    public static final int BIND_PHONE = 5051;
    public static final int BIND_EMAIL_CODE = 5054;
    public static final int BIND_EMAIL = 5055;
    public static final int ADD_DEV_BY_FILE = 5060;
    public static final int WX_ALARM_OPEN = 5064;
    public static final int WX_ALARM_CLOSE = 5065;
    public static final int WX_ALARM_STATE = 5066;
    public static final int SET_MASTER_ACCOUNT = 5069;
    public static final int MODIFY_USER_NAME = 5070;
    public static final int CANCEL_ACCOUNT = 5075;
    public static final int PHONE_CODE = 5082;
    public static final int LINE_ALARM_OPEN = 5083;
    public static final int LINE_ALARM_CLOSE = 5084;
    public static final int LINE_ALARM_STATE = 5085;
    public static final int USER_DEV_LIST = 5093;
    public static final int EMAIL_REGISTER_LINK = 5097;
    public static final int USER_ACTIVATED = 5099;
    public static final int CHANNEL_NAMES = 5100;
    public static final int AP_CONFIG = 5106;
    public static final int M3U8_DONE = 5117;
    public static final int M3U8_PROGRESS = 5118;
    public static final int UPGRADE_START = 5119;
    public static final int UPGRADE_PROGRESS = 5120;
    public static final int CHECK_UPGRADE = 5125;
    public static final int SEARCH_DEVICE = 5126;
    public static final int WIFI_CONFIG = 5127;
    public static final int DEV_GET_CONFIG = 5128;
    public static final int DEV_SET_CONFIG = 5129;
    /** Answer to DevPTZControl: arg1 0 or the error. */
    public static final int DEV_PTZ_CONTROL = 5130;
    public static final int DEV_CMD = 5131;
    /** Answer to DevStarTalk: arg1 0 or the error. */
    public static final int DEV_START_TALK = 5132;
    public static final int SEARCH_PICTURE = 5133;
    public static final int DEV_FIND_FILE = 5107;
    public static final int DOWNLOAD_PROGRESS = 5116;
    public static final int DOWNLOAD_DONE = 5117;
    public static final int CONFIG_NOT_LOGIN = 5150;
    /** DevWakeUp / DevSleep: arg1 0 done, else the error; str the serial number. */
    public static final int DEV_WAKE_UP = 5153;
    /** DevGetConnectType: arg1 the connection kind (as DevGetConnectType returns it), else the error. */
    public static final int DEV_CONNECT_TYPE = 5151;
    public static final int DEV_SLEEP = 5152;
    public static final int IPC_UPGRADE_START = 5163;
    public static final int EMAIL_RESET_LINK = 5201;
    public static final int RESET_ACTIVATED = 5202;
    public static final int MEDIA_PLAY = 5501;
    public static final int MEDIA_RECORD_START = 5505;
    /** The player (app.playback.AbstractVideoPlayer) reads 5507 as the snapshot's file, 5506 as the record's. */
    public static final int MEDIA_SNAP = 5507;
    public static final int MEDIA_RECORD_STOP = 5506;
    public static final int MEDIA_PLAY_INFO = 5508;
    /** The stream's first pictures arrived: the window shows video. */
    public static final int MEDIA_BUFFER_END = 5514;
    public static final int MEDIA_RESUME = 5520;
    public static final int RECORD_THUMBNAIL = 5535;
    public static final int MPS_LINK = 6000;
    public static final int MPS_UNLINK = 6001;
    public static final int MPS_SEARCH_ALARM = 6003;
    public static final int MPS_DOWN_LOAD_FILE = 6004;
    public static final int MPS_DELETE_MEDIA = 6012;
    public static final int MPS_ALARM_MONTH = 6014;
    public static final int MPS_ALARM_PUSH = 6015;
    public static final int MPS_LAST_ALARM_TIME = 6017;
    public static final int MPS_LINK_BATCH = 6019;
    public static final int MPS_UNLINK_BATCH = 6020;
    public static final int MPS_SUB_STATUS = 6022;
    public static final int MPS_CLIP_INFO = 6029;
    public static final int CLOUD_MONTH = 6201;
    public static final int CLOUD_FILES = 6202;
    public static final int NET_INIT = 8504;
}
