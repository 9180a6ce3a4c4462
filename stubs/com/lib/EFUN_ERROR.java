// Stand-in for the device SDK (com.lib): the error codes the stand-in answers with, each linked to its text key.
package com.lib;

public class EFUN_ERROR {
    @ErrorLink(resId = "User_not_exist")
    public static final Integer EE_USER_NOT_EXIST = -200001;
    @ErrorLink(resId = "EE_PASSWORD_NOT_VALID")
    public static final Integer EE_PASSWORD_NOT_VALID = -200002;
    @ErrorLink(resId = "EE_CODE_NOT_VALID")
    public static final Integer EE_CODE_NOT_VALID = -200003;
    @ErrorLink(resId = "EE_NOT_LOGGED_IN")
    public static final Integer EE_NOT_LOGGED_IN = -200005;
    @ErrorLink(resId = "EE_DEV_NOT_EXIST")
    public static final Integer EE_DEV_NOT_EXIST = -200006;
    @ErrorLink(resId = "EE_PARAM_ERROR")
    public static final Integer EE_PARAM_ERROR = -200007;
    @ErrorLink(resId = "EE_SERVICE_UNAVAILABLE")
    public static final Integer EE_SERVICE_UNAVAILABLE = -200008;
    @ErrorLink(resId = "EE_NO_UPGRADE")
    public static final Integer EE_NO_UPGRADE = -200009;
    @ErrorLink(resId = "File_Not_Exist")
    public static final Integer EE_FILE_NOT_FOUND = -200010;
    @ErrorLink(resId = "already_register_username")
    public static final Integer EE_USER_EXIST = -213706;
    @ErrorLink(resId = "EE_ADD_DEVICE_EXSIT_ERROR")
    public static final Integer EE_DEV_EXIST = -99992;
    @ErrorLink(resId = "EE_NOT_FOUND_CD")
    public static final Integer EE_NO_CLOUD_SERVICE = -99990;
    @ErrorLink(resId = "Device_not_online2")
    public static final Integer EE_DEV_NOT_ONLINE = -100000;
    @ErrorLink(resId = "input_device_psd")
    public static final Integer EE_DEV_PASSWORD_NOT_VALID = -11301;
    @ErrorLink(resId = "EE_CONFIG_NOT_SUPPORT")
    public static final Integer EE_CONFIG_NOT_SUPPORT = -11406;
    @ErrorLink(resId = "EE_NOT_FOUND_ALARM_INFO")
    public static final Integer EE_NO_DATA = -222400;
    @ErrorLink(resId = "input_code")
    public static final Integer EE_CODE_REQUIRED = -604302;
}
