// Stand-in for the device SDK (com.lib.FunSDK): the calls the app makes, answered from the
// stand-in's account store, device store and media sessions (SdkState). A call returns at once;
// its result arrives later as a Message (what = EUIMSG id, arg1 = result or error code) with a
// MsgContent, on the main looper, to the IFunSDKResult registered for the user id given.
package com.lib;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.codec.ByteCodec;

import static com.lib.SdkState.Account;
import static com.lib.SdkState.Device;

public class FunSDK {

    // ================================================================ users, texts, attributes

    public static int RegUser(IFunSDKResult listener) {
        int id = SdkState.NEXT_ID.getAndIncrement();
        SdkState.USERS.put(id, listener);
        return id;
    }

    public static void UnRegUser(int userId) {
        SdkState.USERS.remove(userId);
    }

    /** userId when it is still registered to listener, else a new id for listener. */
    public static int GetId(int userId, IFunSDKResult listener) {
        if (userId > 0 && SdkState.USERS.get(userId) == listener) {
            return userId;
        }
        return RegUser(listener);
    }

    /** No language file ships with the app: a text key stands for itself. */
    public static String TS(String key) {
        return key;
    }

    public static void Log(String text) {
        Log.i(SdkState.TAG, text);
    }

    private static final Map<Integer, Integer> FUN_INT_ATTRS = new HashMap<>();

    public static void SetFunIntAttr(int attr, int value) {
        FUN_INT_ATTRS.put(attr, value);
    }

    /** Attribute 12: the logged-in account's user id. */
    public static String GetFunStrAttr(int attr) {
        Account a = SdkState.account();
        if (attr == 12) {
            return a == null ? "" : a.userId;
        }
        return "";
    }

    /** An attribute of a media session (handle) or, for a user id, of that user's requests. */
    public static void SetIntAttr(int handle, int attr, int value) {
        Media.session(handle).attrs.put(attr, value);
    }

    // ================================================================ start-up

    private static boolean netReady;

    public static int MyInitNetSDK() {
        netReady = true;
        SdkState.defaults();
        return 0;
    }

    /** Answers NET_INIT to every registered user once the stand-in "network" is up. */
    public static int SysInitNet(String server, int port) {
        MyInitNetSDK();
        for (Integer user : SdkState.USERS.keySet()) {
            SdkState.post(user, EUIMSG.NET_INIT, 0, server, null, 0);
        }
        return 0;
    }

    /** Local mode: the account is the phone's own device list. */
    public static int SysInitLocal(Context context) {
        netReady = true;
        SdkState.current = SdkState.LOCAL;
        return 0;
    }

    /** AP mode: the phone is on a device's own access point; no account. */
    public static int SysInitAsAPModle(Context context) {
        netReady = true;
        SdkState.current = SdkState.LOCAL;
        return 0;
    }

    // ================================================================ account

    private static byte[] packDevices(Account a) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String sn : a.devices) {
            Device d = SdkState.DEVICES.get(sn);
            if (d != null) {
                byte[] b = ByteCodec.pack(toInfo(d));
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    static SDBDeviceInfo toInfo(Device d) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteCodec.copyStringTo(info.st_0_Devmac, d.sn);
        ByteCodec.copyStringTo(info.st_1_Devname, d.name);
        if (d.ip != null) {
            ByteCodec.copyStringTo(info.st_2_Devip, d.ip);
        }
        String[] login = SdkState.LOCAL_LOGIN.get(d.sn);
        ByteCodec.copyStringTo(info.st_4_loginName, login != null ? login[0] : "admin");
        ByteCodec.copyStringTo(info.st_5_loginPsw, login != null ? login[1] : "");
        info.st_6_nDMZTcpPort = 34567;
        info.st_7_nType = d.type;
        info.isOnline = d.online;
        return info;
    }

    /**
     * Login with name and password (URL-encoded name; "cc:phone" for phones). Empty name and
     * password: the local device list. Answers ACCOUNT_LOGIN with the login string and the packed
     * device list.
     */
    public static int SysGetDevList(int user, String name, String password, int seq) {
        String n = SdkState.decode(name);
        if (n.isEmpty() && (password == null || password.isEmpty())) {
            SdkState.current = SdkState.LOCAL;
            SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, 0, "", packDevices(SdkState.LOCAL), seq);
            return 0;
        }
        Account a = SdkState.findAccount(n);
        if (a == null) {
            SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, EFUN_ERROR.EE_USER_NOT_EXIST, n, null, seq);
            return 0;
        }
        if (!a.password.equals(password)) {
            SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, EFUN_ERROR.EE_PASSWORD_NOT_VALID, n, null, seq);
            return 0;
        }
        SdkState.current = a;
        String info = "name=" + a.name + ";uaes=" + a.name + ";paes=" + a.password + ";sysUserName=" + a.name;
        SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, 0, info, packDevices(a), seq);
        return 0;
    }

    /** Sign-in through WeChat, Facebook, LINE or Google: not rebuilt, answers unavailable. */
    public static int SysGetDevListEx(int user, String openId, String token, int type, int seq) {
        SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, openId, null, seq);
        return 0;
    }

    /** Binds a third-party sign-in to an account: unavailable like the sign-in itself. */
    public static int SysBindingAccount(int user, String name, String password, int seq) {
        SdkState.post(user, EUIMSG.ACCOUNT_LOGIN, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, name, null, seq);
        return 0;
    }

    /**
     * Adds to the local list the devices packed in the file (SDBDeviceInfo records). Returns the
     * number added; when above 0 ADD_DEV_BY_FILE follows with arg1 = that number and the whole
     * local list.
     */
    public static int SysAddDevByFile(int user, String path, int seq) {
        File f = new File(path == null ? "" : path);
        if (!f.isFile()) {
            return 0;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (Exception e) {
            return 0;
        }
        int size = ByteCodec.sizeOf(new SDBDeviceInfo());
        int count = size == 0 ? 0 : data.length / size;
        int added = 0;
        for (int i = 0; i < count; i++) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            byte[] one = new byte[size];
            System.arraycopy(data, i * size, one, 0, size);
            ByteCodec.unpack(info, one);
            String sn = info.getSN();
            if (sn.isEmpty() || SdkState.LOCAL.devices.contains(sn)) {
                continue;
            }
            Device d = SdkState.findDevice(sn);
            if (d == null) {
                d = SdkState.newDevice(sn, info.st_7_nType, info.getDevName());
            }
            SdkState.LOCAL.devices.add(d.sn);
            added++;
        }
        if (added > 0) {
            SdkState.post(user, EUIMSG.ADD_DEV_BY_FILE, added, path, packDevices(SdkState.LOCAL), seq);
        }
        return added;
    }

    /**
     * "key=value" entries joined by "&&" of the current login (the vendor server's access token, user name and id),
     * or "" when logged out.
     */
    public static String SysGetCurLoginParams() {
        Account a = SdkState.account();
        if (a == null || a == SdkState.LOCAL) {
            return "";
        }
        return "accessToken=" + standin.server.LocalVendorServer.accessToken(a.userId) + "&&userName=" + a.name + "&&userId=" + a.userId;
    }

    /** The logged-in account's information as JSON (userId, username, phone, mail), or "" when logged out. */
    public static String SysGetUserInfo() {
        Account a = SdkState.account();
        if (a == null || a == SdkState.LOCAL) {
            return "";
        }
        JSONObject o = new JSONObject();
        o.put("userId", a.userId);
        o.put("username", a.name);
        o.put("phone", a.phone == null ? "" : a.phone);
        o.put("mail", a.email == null ? "" : a.email);
        return o.toJSONString();
    }

    /** Issues a code to a phone ("cc:number", URL-encoded) for registering, resetting or binding. */
    public static int SysSendGlobalPhoneCode(int user, String phone, String type, int seq) {
        String target = SdkState.decode(phone);
        if (target.isEmpty()) {
            SdkState.post(user, EUIMSG.PHONE_CODE, EFUN_ERROR.EE_PARAM_ERROR, target, null, seq);
            return 0;
        }
        boolean exists = SdkState.findAccount(target) != null;
        if ("fp".equals(type) && !exists) {
            SdkState.post(user, EUIMSG.PHONE_CODE, EFUN_ERROR.EE_USER_NOT_EXIST, target, null, seq);
            return 0;
        }
        if (!"fp".equals(type) && exists) {
            SdkState.post(user, EUIMSG.PHONE_CODE, EFUN_ERROR.EE_USER_EXIST, target, null, seq);
            return 0;
        }
        SdkState.issueCode(target);
        SdkState.post(user, EUIMSG.PHONE_CODE, 0, target, SdkState.cString(target), seq);
        return 0;
    }

    /** Registers name (URL-encoded) with password when code is the one issued to name. */
    public static int SysRegUserToXM(int user, String userName, String password, String code, String name, int seq) {
        String n = SdkState.decode(name);
        if (SdkState.findAccount(n) != null) {
            SdkState.post(user, EUIMSG.REGISTER, EFUN_ERROR.EE_USER_EXIST, n, null, seq);
            return 0;
        }
        if (!SdkState.checkCode(n, code)) {
            SdkState.post(user, EUIMSG.REGISTER, EFUN_ERROR.EE_CODE_NOT_VALID, n, null, seq);
            return 0;
        }
        // A user name chosen beside the phone / e-mail names the account; the contact stays a login.
        String chosen = SdkState.decode(userName);
        if (!chosen.isEmpty() && !chosen.equals(n) && SdkState.findAccount(chosen) != null) {
            SdkState.post(user, EUIMSG.REGISTER, EFUN_ERROR.EE_USER_EXIST, chosen, null, seq);
            return 0;
        }
        SdkState.CODES.remove(n);
        Account a = new Account();
        a.name = chosen.isEmpty() ? n : chosen;
        a.password = password;
        if (n.contains("@")) {
            a.email = n;
        } else {
            a.phone = n;
        }
        a.userId = SdkState.newUserId();
        SdkState.ACCOUNTS.put(a.userId, a);
        SdkState.post(user, EUIMSG.REGISTER, 0, n, null, seq);
        return 0;
    }

    /**
     * Issues a code to an e-mail address: type "fp" for a password reset (the account must
     * exist), any other for registering (it must not).
     */
    public static int SysSendEmailCode(int user, String email, String type, int seq) {
        String e = SdkState.decode(email);
        if (e.isEmpty()) {
            SdkState.post(user, EUIMSG.EMAIL_CODE, EFUN_ERROR.EE_PARAM_ERROR, e, null, seq);
            return 0;
        }
        boolean exists = SdkState.findAccount(e) != null;
        if ("fp".equals(type) != exists) {
            SdkState.post(user, EUIMSG.EMAIL_CODE, exists ? EFUN_ERROR.EE_USER_EXIST : EFUN_ERROR.EE_USER_NOT_EXIST, e, null, seq);
            return 0;
        }
        SdkState.issueCode(e);
        SdkState.post(user, EUIMSG.EMAIL_CODE, 0, e, SdkState.cString(e), seq);
        return 0;
    }

    /** Registration by e-mail: sends an activation link; answers the pending user id. */
    public static int SysSendEmailLinkToRegisterUser(int user, String email, String password, int seq) {
        String e = SdkState.decode(email);
        if (SdkState.findAccount(e) != null) {
            SdkState.post(user, EUIMSG.EMAIL_REGISTER_LINK, EFUN_ERROR.EE_USER_EXIST, e, null, seq);
            return 0;
        }
        SdkState.PendingUser p = new SdkState.PendingUser();
        p.name = e;
        p.password = password;
        String id = SdkState.newUserId();
        SdkState.PENDING.put(id, p);
        Log.i(SdkState.TAG, "activation link for " + e + ": user " + id);
        SdkState.post(user, EUIMSG.EMAIL_REGISTER_LINK, 0, id, null, seq);
        return 0;
    }

    /** The stand-in's mailbox opens the link on the first check: the account then exists. */
    public static int SysCheckUserIsActivated(int user, String userId, int seq) {
        SdkState.PendingUser p = SdkState.PENDING.remove(userId == null ? "" : userId);
        if (p == null || p.reset) {
            Account done = SdkState.ACCOUNTS.get(userId == null ? "" : userId);
            SdkState.post(user, EUIMSG.USER_ACTIVATED, done != null ? 0 : EFUN_ERROR.EE_USER_NOT_EXIST, userId, null, seq);
            return 0;
        }
        Account a = new Account();
        a.name = p.name;
        a.email = p.name;
        a.password = p.password;
        a.userId = userId;
        SdkState.ACCOUNTS.put(userId, a);
        SdkState.post(user, EUIMSG.USER_ACTIVATED, 0, userId, null, seq);
        return 0;
    }

    /** Password reset by e-mail: answers {"userId": ...} of the account the link is for. */
    public static int SysSendEmailLinkToResetPassword(int user, String email, int seq) {
        Account a = SdkState.findAccount(email);
        if (a == null) {
            SdkState.post(user, EUIMSG.EMAIL_RESET_LINK, EFUN_ERROR.EE_USER_NOT_EXIST, email, null, seq);
            return 0;
        }
        SdkState.PendingUser p = new SdkState.PendingUser();
        p.name = a.name;
        p.reset = true;
        SdkState.PENDING.put(a.userId, p);
        Log.i(SdkState.TAG, "reset link for " + a.name + ": user " + a.userId);
        JSONObject o = new JSONObject();
        o.put("userId", a.userId);
        SdkState.post(user, EUIMSG.EMAIL_RESET_LINK, 0, o.toJSONString(), null, seq);
        return 0;
    }

    public static int SysCheckResetPasswordIsActivated(int user, String userId, int seq) {
        SdkState.PendingUser p = SdkState.PENDING.get(userId == null ? "" : userId);
        if (p == null || !p.reset) {
            SdkState.post(user, EUIMSG.RESET_ACTIVATED, EFUN_ERROR.EE_USER_NOT_EXIST, userId, null, seq);
            return 0;
        }
        SdkState.PENDING.remove(userId);
        SdkState.post(user, EUIMSG.RESET_ACTIVATED, 0, userId, null, seq);
        return 0;
    }

    /**
     * Checks the code issued to name: for a password reset of its account, or for registering it
     * (the sending already refused a reset code for no account and a register code for one).
     */
    public static int CheckResetCodeXM(int user, String name, String code, int seq) {
        String n = SdkState.decode(name);
        if (!SdkState.checkCode(n, code)) {
            SdkState.post(user, EUIMSG.CHECK_RESET_CODE, EFUN_ERROR.EE_CODE_NOT_VALID, n, null, seq);
            return 0;
        }
        SdkState.VERIFIED.put(n, Boolean.TRUE);
        SdkState.post(user, EUIMSG.CHECK_RESET_CODE, 0, n, null, seq);
        return 0;
    }

    /** Sets a new password for name after its reset code was checked. */
    public static int ResetPwdXM(int user, String name, String password, int seq) {
        String n = SdkState.decode(name);
        Account a = SdkState.findAccount(n);
        if (a == null) {
            SdkState.post(user, EUIMSG.RESET_PASSWORD, EFUN_ERROR.EE_USER_NOT_EXIST, n, null, seq);
            return 0;
        }
        if (SdkState.VERIFIED.remove(n) == null) {
            SdkState.post(user, EUIMSG.RESET_PASSWORD, EFUN_ERROR.EE_CODE_NOT_VALID, n, null, seq);
            return 0;
        }
        SdkState.CODES.remove(n);
        a.password = password;
        SdkState.post(user, EUIMSG.RESET_PASSWORD, 0, n, null, seq);
        return 0;
    }

    public static int SysEditPwdXM(int user, String name, String oldPassword, String newPassword, int seq) {
        Account a = SdkState.findAccount(name);
        if (a == null) {
            SdkState.post(user, EUIMSG.EDIT_PASSWORD, EFUN_ERROR.EE_USER_NOT_EXIST, name, null, seq);
            return 0;
        }
        if (!a.password.equals(oldPassword)) {
            SdkState.post(user, EUIMSG.EDIT_PASSWORD, EFUN_ERROR.EE_PASSWORD_NOT_VALID, name, null, seq);
            return 0;
        }
        a.password = newPassword;
        SdkState.post(user, EUIMSG.EDIT_PASSWORD, 0, name, null, seq);
        return 0;
    }

    /** 1 when name is free; the answer's seq is the caller's (it encodes the name's length). */
    public static int SysCheckUserRegiste(int user, String name, int seq) {
        boolean taken = SdkState.findAccount(name) != null;
        SdkState.post(user, EUIMSG.USER_NAME_CHECK, taken ? EFUN_ERROR.EE_USER_EXIST : 0, name, null, seq);
        return 0;
    }

    public static int SysModifyUserName(int user, String newName, int seq) {
        Account a = SdkState.account();
        if (a == null || a == SdkState.LOCAL) {
            SdkState.post(user, EUIMSG.MODIFY_USER_NAME, EFUN_ERROR.EE_NOT_LOGGED_IN, newName, null, seq);
            return 0;
        }
        if (SdkState.findAccount(newName) != null) {
            SdkState.post(user, EUIMSG.MODIFY_USER_NAME, EFUN_ERROR.EE_USER_EXIST, newName, null, seq);
            return 0;
        }
        a.name = newName;
        SdkState.post(user, EUIMSG.MODIFY_USER_NAME, 0, newName, null, seq);
        return 0;
    }

    /**
     * Cancels the logged-in account. Without a code, a code is issued to the account's phone or
     * e-mail and EE_CODE_REQUIRED answers with that contact; with the code, the account and its
     * device list are removed.
     */
    public static int SysCancellationAccount(int user, String code, int seq) {
        Account a = SdkState.account();
        if (a == null || a == SdkState.LOCAL) {
            SdkState.post(user, EUIMSG.CANCEL_ACCOUNT, EFUN_ERROR.EE_NOT_LOGGED_IN, "", null, seq);
            return 0;
        }
        String contact = a.phone != null ? a.phone : a.email != null ? a.email : a.name;
        if (code == null || code.isEmpty()) {
            SdkState.issueCode(contact);
            SdkState.post(user, EUIMSG.CANCEL_ACCOUNT, EFUN_ERROR.EE_CODE_REQUIRED, contact, null, seq);
            return 0;
        }
        if (!SdkState.checkCode(contact, code)) {
            SdkState.post(user, EUIMSG.CANCEL_ACCOUNT, EFUN_ERROR.EE_CODE_NOT_VALID, contact, null, seq);
            return 0;
        }
        SdkState.CODES.remove(contact);
        SdkState.ACCOUNTS.remove(a.userId);
        for (String sn : a.devices) {
            Device d = SdkState.DEVICES.get(sn);
            if (d != null && a.userId.equals(d.owner)) {
                d.owner = null;
            }
        }
        a.devices.clear();
        SdkState.current = null;
        SdkState.post(user, EUIMSG.CANCEL_ACCOUNT, 0, contact, null, seq);
        return 0;
    }

    private static int sendBindCode(int user, int what, String target, String name) {
        Account a = SdkState.account();
        String t = SdkState.decode(target);
        if (a == null || a == SdkState.LOCAL) {
            SdkState.post(user, what, EFUN_ERROR.EE_NOT_LOGGED_IN, t, null, 0);
        } else if (t.isEmpty()) {
            SdkState.post(user, what, EFUN_ERROR.EE_PARAM_ERROR, t, null, 0);
        } else {
            SdkState.issueCode(t);
            SdkState.post(user, what, 0, t, SdkState.cString(a.name), 0);
        }
        return 0;
    }

    public static int SysSendBindingPhoneCode(int user, String phone, String name, String session, int seq) {
        return sendBindCode(user, EUIMSG.BIND_PHONE_CODE, phone, name);
    }

    public static int SysSendBindingEmailCode(int user, String email, String name, String session, int seq) {
        return sendBindCode(user, EUIMSG.BIND_EMAIL_CODE, email, name);
    }

    private static int bind(int user, int what, String target, String code, boolean phone, int seq) {
        Account a = SdkState.account();
        String t = SdkState.decode(target);
        if (a == null || a == SdkState.LOCAL) {
            SdkState.post(user, what, EFUN_ERROR.EE_NOT_LOGGED_IN, t, null, seq);
            return 0;
        }
        if (!SdkState.checkCode(t, code)) {
            SdkState.post(user, what, EFUN_ERROR.EE_CODE_NOT_VALID, t, null, seq);
            return 0;
        }
        Account other = SdkState.findAccount(t);
        if (other != null && other != a) {
            SdkState.post(user, what, EFUN_ERROR.EE_USER_EXIST, t, null, seq);
            return 0;
        }
        SdkState.CODES.remove(t);
        if (phone) {
            a.phone = t;
        } else {
            a.email = t;
        }
        SdkState.post(user, what, 0, t, null, seq);
        return 0;
    }

    public static int SysBindingPhone(int user, String name, String session, String phone, String code, int seq) {
        return bind(user, EUIMSG.BIND_PHONE, phone, code, true, seq);
    }

    public static int SysBindingEmail(int user, String name, String session, String email, String code, int seq) {
        return bind(user, EUIMSG.BIND_EMAIL, email, code, false, seq);
    }

    // Alarm pushes through WeChat and LINE are outside services: not rebuilt.

    public static int SysWXAlarmStateCheck(int user, String devId, int seq) {
        SdkState.post(user, EUIMSG.WX_ALARM_STATE, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    public static int SysOpenWXAlarmListen(int user, String devId, int seq) {
        SdkState.post(user, EUIMSG.WX_ALARM_OPEN, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    public static int SysCloseWXAlarmListen(int user, String devId, int seq) {
        SdkState.post(user, EUIMSG.WX_ALARM_CLOSE, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    public static int SysThirdPartyAlarmStateCheck(int user, String devId, String party, int seq) {
        SdkState.post(user, EUIMSG.LINE_ALARM_STATE, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    public static int SysThirdPartyOpenAlarmListen(int user, String devId, String party, int seq) {
        SdkState.post(user, EUIMSG.LINE_ALARM_OPEN, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    public static int SysThirdPartyCloseAlarmListen(int user, String devId, String party, int seq) {
        SdkState.post(user, EUIMSG.LINE_ALARM_CLOSE, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, devId, null, seq);
        return 0;
    }

    /** Square (short video) information comes from the vendor's servers: unavailable. */
    public static int GetVideoInfo(int user, String uuid, int seq) {
        SdkState.post(user, EUIMSG.SQUARE_VIDEO_INFO, EFUN_ERROR.EE_SERVICE_UNAVAILABLE, uuid, null, seq);
        return 0;
    }

    // ================================================================ device list of the account

    private static Account requireAccount(int user, int what, String str, int seq) {
        Account a = SdkState.account();
        if (a == null) {
            SdkState.post(user, what, EFUN_ERROR.EE_NOT_LOGGED_IN, str, null, seq);
        }
        return a;
    }

    /**
     * Adds the packed SDBDeviceInfo to the account. The device is found by serial number (or LAN
     * address); a serial number the stand-in has not seen yet becomes a new device with the first
     * settings. Answers DEV_ADD with the packed device as pData.
     */
    public static int SysAddDevice(int user, byte[] devInfo, String params, String extra, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        if (devInfo != null) {
            ByteCodec.unpack(info, devInfo);
        }
        String sn = info.getSN();
        Account a = requireAccount(user, EUIMSG.DEV_ADD, sn, seq);
        if (a == null) {
            return 0;
        }
        Device d = SdkState.reach(sn);
        if (d == null) {
            SdkState.post(user, EUIMSG.DEV_ADD, EFUN_ERROR.EE_DEV_NOT_EXIST, sn, null, seq);
            return 0;
        }
        if (a.devices.contains(d.sn)) {
            SdkState.post(user, EUIMSG.DEV_ADD, EFUN_ERROR.EE_DEV_EXIST, d.sn, null, seq);
            return 0;
        }
        String name = info.getDevName();
        if (!name.isEmpty()) {
            d.name = name;
        }
        SdkState.setType(d, info.st_7_nType);
        String loginName = ByteCodec.decodeUtf8Text(info.st_4_loginName);
        if (!loginName.isEmpty()) {
            SdkState.LOCAL_LOGIN.put(d.sn, new String[]{loginName, ByteCodec.decodeUtf8Text(info.st_5_loginPsw)});
        }
        if (params != null && params.contains("delOth=true")) {
            for (Account other : SdkState.ACCOUNTS.values()) {
                if (other != a) {
                    other.devices.remove(d.sn);
                }
            }
        }
        if (d.owner == null || (params != null && params.contains("ma=true"))) {
            d.owner = a.userId;
        }
        a.devices.add(d.sn);
        SdkState.post(user, EUIMSG.DEV_ADD, 0, d.sn, ByteCodec.pack(toInfo(d)), seq);
        return 0;
    }

    /** Renames / retypes a device of the account from the packed SDBDeviceInfo. */
    public static int SysChangeDevInfo(int user, byte[] devInfo, String p1, String p2, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        if (devInfo != null) {
            ByteCodec.unpack(info, devInfo);
        }
        Device d = SdkState.findDevice(info.getSN());
        if (d == null) {
            SdkState.post(user, EUIMSG.DEV_CHANGE, EFUN_ERROR.EE_DEV_NOT_EXIST, info.getSN(), null, seq);
            return 0;
        }
        String name = info.getDevName();
        if (!name.isEmpty()) {
            d.name = name;
        }
        if (info.st_7_nType != 0) {
            SdkState.setType(d, info.st_7_nType);
        }
        // The login the app keeps (DevSetLocalPwd) stays: the app renames from its cached info, whose login may be older.
        SdkState.post(user, EUIMSG.DEV_CHANGE, 0, d.sn, ByteCodec.pack(toInfo(d)), seq);
        return 0;
    }

    public static int SysDeleteDev(int user, String sn, String p1, String p2, int seq) {
        Account a = requireAccount(user, EUIMSG.DEV_DELETE, sn, seq);
        if (a == null) {
            return 0;
        }
        if (!a.devices.remove(sn)) {
            SdkState.post(user, EUIMSG.DEV_DELETE, EFUN_ERROR.EE_DEV_NOT_EXIST, sn, null, seq);
            return 0;
        }
        Device d = SdkState.DEVICES.get(sn);
        if (d != null && a.userId.equals(d.owner)) {
            d.owner = null;
        }
        SdkState.post(user, EUIMSG.DEV_DELETE, 0, sn, null, seq);
        return 0;
    }

    /**
     * State of each device named (separated by ';' or ','): one DEV_STATE answer per device, arg1
     * 1 online (a sleeping low-power device too: GetDevState kind 3 tells it sleeps), 0 offline;
     * str the serial number.
     */
    public static int SysGetDevState(int user, String devIds, int seq) {
        if (devIds == null) {
            return 0;
        }
        for (String id : devIds.split("[;,]")) {
            String sn = id.trim();
            if (sn.isEmpty()) {
                continue;
            }
            Device d = SdkState.reach(sn);
            if (d == null) {
                SdkState.post(user, EUIMSG.DEV_STATE, EFUN_ERROR.EE_DEV_NOT_EXIST, sn, null, seq);
            } else {
                SdkState.post(user, EUIMSG.DEV_STATE, d.online ? 1 : 0, sn, null, seq);
            }
        }
        return 0;
    }

    /**
     * OPRemoteCtrl on a gateway's scene list ("IOT.GateWayScene", entries keyed by DevID) or timer
     * list ("IOT.Timer", keyed by ID): Action Add, Mod or Del; or the manual alarm (ManuIntelAlarm).
     * False for a request it cannot carry out (unknown action, no such entry).
     */
    private static boolean remoteCtrl(Device d, JSONObject request) {
        JSONObject ctrl = request == null ? null : request.getJSONObject("OPRemoteCtrl");
        if (ctrl == null) {
            return false;
        }
        String type = ctrl.getString("Type");
        if ("ManuIntelAlarm".equals(type)) {
            // the manual alarm (siren) turned on (msg 0x1) or off: the device holds the last order
            d.configs.put("OPRemoteCtrl", ctrl);
            return true;
        }
        boolean timer = type != null && type.startsWith("IOTCtrl.CtrlTimer");
        String listName = timer ? "IOT.Timer" : "IOT.GateWayScene";
        String keyName = timer ? "ID" : "DevID";
        String key = timer ? (ctrl.containsKey("ID") ? ctrl.getString("ID") : ctrl.getString("Id")) : ctrl.getString("DevID");
        Object held = d.configs.get(listName);
        JSONArray list = held instanceof JSONArray ? (JSONArray) held : new JSONArray();
        int found = -1;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof JSONObject && key != null && key.equals(((JSONObject) o).getString(keyName))) {
                found = i;
            }
        }
        JSONObject entry = new JSONObject(true);
        for (String k : ctrl.keySet()) {
            if (!"Type".equals(k) && !"Action".equals(k) && ctrl.get(k) != null) {
                entry.put(k, ctrl.get(k));
            }
        }
        String action = ctrl.getString("Action");
        if ("Add".equals(action) && found < 0 && key != null) {
            list.add(entry);
        } else if ("Mod".equals(action) && found >= 0) {
            list.getJSONObject(found).putAll(entry);
        } else if ("Del".equals(action) && found >= 0) {
            list.remove(found);
        } else {
            return false;
        }
        d.configs.put(listName, list);
        return true;
    }

    /** Wakes a low-power device: it is awake afterwards (DEV_WAKE_UP, arg1 0). */
    public static int DevWakeUp(int user, String devId, int seq) {
        Device d = SdkState.reach(devId);
        if (d == null) {
            SdkState.post(user, EUIMSG.DEV_WAKE_UP, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
        } else if (!d.online) {
            SdkState.post(user, EUIMSG.DEV_WAKE_UP, EFUN_ERROR.EE_DEV_NOT_ONLINE, devId, null, seq);
        } else {
            d.sleeping = false;
            SdkState.post(user, EUIMSG.DEV_WAKE_UP, 0, devId, null, seq);
        }
        return 0;
    }

    /** Sends a low-power device to sleep: it is asleep afterwards (DEV_SLEEP, arg1 0). */
    public static int DevSleep(int user, String devId, int seq) {
        Device d = SdkState.reach(devId);
        if (d == null) {
            SdkState.post(user, EUIMSG.DEV_SLEEP, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
        } else if (!d.online) {
            SdkState.post(user, EUIMSG.DEV_SLEEP, EFUN_ERROR.EE_DEV_NOT_ONLINE, devId, null, seq);
        } else {
            d.sleeping = true;
            SdkState.post(user, EUIMSG.DEV_SLEEP, 0, devId, null, seq);
        }
        return 0;
    }

    public static int SysGetCurrentUserDevList(int user, int seq) {
        Account a = requireAccount(user, EUIMSG.USER_DEV_LIST, "", seq);
        if (a != null) {
            SdkState.post(user, EUIMSG.USER_DEV_LIST, a.devices.size(), a.name, packDevices(a), seq);
        }
        return 0;
    }

    /** A field of a device's account record ("createTime": seconds when first seen). */
    public static String SysGetDevInfoByField(String devId, String field) {
        Device d = SdkState.findDevice(devId);
        if (d == null) {
            return "";
        }
        if ("createTime".equals(field)) {
            return Long.toString(d.createTime);
        }
        if ("devName".equals(field)) {
            return d.name;
        }
        return "";
    }

    /** Caches when the app last saw the device (kept as the device's last-seen time). */
    public static int SysModifyCacheDevInfo(String devId, long time, int p1, int p2, String p3) {
        Device d = SdkState.findDevice(devId);
        if (d != null) {
            d.configs.put("App.LastSeen", time);
        }
        return 0;
    }

    /** Makes the account with userId the master of the device. */
    public static int SysSetDevMasterAccount(int user, String devId, String userId, int seq) {
        Device d = SdkState.findDevice(devId);
        if (d == null) {
            SdkState.post(user, EUIMSG.SET_MASTER_ACCOUNT, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
            return 0;
        }
        d.owner = userId;
        SdkState.post(user, EUIMSG.SET_MASTER_ACCOUNT, 0, devId, null, seq);
        return 0;
    }

    public static void AddDevInfoToDataCenter(byte[] devInfo, int p1, int p2, String p3) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        if (devInfo == null) {
            return;
        }
        ByteCodec.unpack(info, devInfo);
        Account a = SdkState.account();
        if (a != null && !info.getSN().isEmpty() && !a.devices.contains(info.getSN())) {
            if (SdkState.findDevice(info.getSN()) == null) {
                SdkState.newDevice(info.getSN(), info.st_7_nType, info.getDevName());
            }
            a.devices.add(info.getSN());
        }
    }

    public static void DeleteDevsInfoFromDataCenter(String devIds) {
        Account a = SdkState.account();
        if (a == null || devIds == null) {
            return;
        }
        for (String sn : devIds.split("[;,]")) {
            a.devices.remove(sn.trim());
        }
    }

    // ================================================================ device identity and codes

    /** 1 for a serial number, 0 for anything else (an address, a name). */
    public static int IsDevSN(String devId) {
        return SdkState.isSn(devId) ? 1 : 0;
    }

    public static String DevGetLocalUserName(String devId) {
        String[] login = SdkState.LOCAL_LOGIN.get(devId == null ? "" : devId);
        if (login != null) {
            return login[0];
        }
        return "admin";
    }

    public static String DevGetLocalPwd(String devId) {
        String[] login = SdkState.LOCAL_LOGIN.get(devId == null ? "" : devId);
        if (login != null) {
            return login[1];
        }
        return "";
    }

    /** The user name and password the app logs in to the device with. */
    public static void DevSetLocalPwd(String devId, String user, String password) {
        if (devId != null) {
            SdkState.LOCAL_LOGIN.put(devId, new String[]{user == null ? "admin" : user, password == null ? "" : password});
        }
    }

    public static String DevGetLocalEncToken(String devId) {
        Device d = SdkState.findDevice(devId);
        return d == null ? "" : d.token;
    }

    public static void DevSetLocalEncToken(String devId, String token) {
        Device d = SdkState.findDevice(devId);
        if (d != null) {
            d.token = token == null ? "" : token;
        }
    }

    public static String DevMD5Encrypt(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // The QR / share texts the stand-in makes are Base64 of the plain text; it reads back what it makes.

    private static String enc(String plain) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
    }

    private static String dec(String coded) {
        if (coded == null) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(coded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A device's share text: "sn,user,password,type". */
    public static String EncDevInfo(String sn, String user, String password, int type) {
        return enc(sn + "," + user + "," + password + "," + type);
    }

    public static String DecDevInfo(String coded) {
        return dec(coded);
    }

    /** The login info a device sends (GetRandomUser), readable only with that device's serial number. */
    public static String DecDevInfo(String sn, String info) {
        String plain = dec(info);
        String prefix = sn + "|";
        return plain.startsWith(prefix) ? plain.substring(prefix.length()) : "";
    }

    public static String EncGeneralDevInfo(String plain) {
        return enc(plain);
    }

    public static String DecGeneralDevInfo(String coded) {
        return dec(coded);
    }

    /** A device's own QR text (printed on the device) is its "sn=...&type=..." parameters. */
    public static String DecQRCodeDevInfo(String coded) {
        String plain = dec(coded);
        return plain.isEmpty() ? (coded == null ? "" : coded) : plain;
    }

    /** AES-128/ECB of text with the key's first 16 bytes, Base64. */
    public static String EncAesEcb128(String text, String key) {
        try {
            byte[] k = new byte[16];
            byte[] kb = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    // ================================================================ abilities and state

    /** An ability of the device, from the "abilities" of device-defaults.json; 0 when absent. */
    public static int GetDevAbility(String devId, String path) {
        Device d = SdkState.findDevice(devId);
        if (d == null) {
            return 0;
        }
        Integer v = d.abilities.get(path);
        return v == null ? 0 : v;
    }

    /** Cloud (DSS) abilities of a device: the stand-in has no cloud plan, so none. */
    public static int GetDSSAbility(String devId, int channel) {
        return SdkState.findDevice(devId) == null ? -1 : 0;
    }

    /** Channels of a device that the cloud mixes into one stream: its channel count. */
    public static int GetDSSMixedChannel(String devId, int channel) {
        Device d = SdkState.findDevice(devId);
        return d == null ? -1 : d.channels;
    }

    /** Kind 3: sleeping (1) or awake (0); other kinds: online (1) or not (0). */
    public static int GetDevState(String devId, int kind) {
        Device d = SdkState.findDevice(devId);
        if (d == null) {
            return 0;
        }
        if (kind == 3) {
            return d.sleeping ? 1 : 0;
        }
        return d.online ? 1 : 0;
    }

    /** 1 when the device answers on the LAN; its address goes into the packed net struct. */
    public static int DevIsSearched(String devId, byte[] netCommon) {
        for (Device d : SdkState.lan()) {
            if (d.sn.equals(devId)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Connection kind to the device: 0 direct on the LAN, 1 through the cloud relay; also answered
     * as DEV_CONNECT_TYPE (arg1 the kind, or EE_DEV_NOT_EXIST for a device that cannot be reached).
     */
    public static int DevGetConnectType(int user, String devId, int seq) {
        int type = DevIsSearched(devId, null) == 1 ? 0 : 1;
        boolean known = SdkState.reach(devId) != null;
        SdkState.post(user, EUIMSG.DEV_CONNECT_TYPE, known ? type : EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
        return type;
    }

    // ================================================================ LAN search and network setup

    private static SDK_CONFIG_NET_COMMON_V2 netOf(Device d) {
        SDK_CONFIG_NET_COMMON_V2 n = new SDK_CONFIG_NET_COMMON_V2();
        ByteCodec.copyStringTo(n.st_00_HostName, d.hostName == null ? d.name : d.hostName);
        if (d.ip != null) {
            n.st_01_HostIP.setIp(d.ip);
        }
        n.st_05_TCPPort = 34567;
        ByteCodec.copyStringTo(n.st_14_sSn, d.sn);
        n.st_15_DeviceType = d.type;
        return n;
    }

    /** Answers SEARCH_DEVICE with arg2 = number of configured LAN devices and their net structs. */
    public static int DevSearchDevice(int user, int timeout, int seq) {
        List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
        for (Device d : SdkState.lan()) {
            if (d.configured && d.online) {
                found.add(netOf(d));
            }
        }
        byte[] data = ByteCodec.packAll(found.toArray());
        SdkState.post(user, EUIMSG.SEARCH_DEVICE, found.size(), found.size(), SdkState.content("", data, seq));
        return 0;
    }

    private static Device unconfiguredLanDevice() {
        for (Device d : SdkState.lan()) {
            if (!d.configured) {
                return d;
            }
        }
        return null;
    }

    private static void joinWifi(Device d, String ssid, String password) {
        JSONObject wifi = new JSONObject(true);
        wifi.put("Enable", true);
        wifi.put("SSID", ssid);
        wifi.put("Keys", password);
        d.configs.put("NetWork.Wifi", wifi);
        d.configured = true;
        d.online = true;
    }

    /**
     * Quick config: a device waiting for Wi-Fi on the LAN joins ssid and answers WIFI_CONFIG with
     * its net struct; with none waiting, no answer comes and the caller's timeout runs.
     */
    public static int DevStartWifiConfig(int user, String devId, String ssid, String password, int timeout) {
        Device d = unconfiguredLanDevice();
        if (d != null) {
            joinWifi(d, ssid, password);
            SdkState.post(user, EUIMSG.WIFI_CONFIG, 0, 0, SdkState.content(d.sn, ByteCodec.pack(netOf(d)), 0));
        }
        return 0;
    }

    /** Wi-Fi setup through the device's own access point (address given). */
    public static int DevStartWifiConfigByAPLogin(int user, String address, String ssid, String password, int timeout) {
        Device d = SdkState.findDevice(address);
        if (d == null) {
            d = unconfiguredLanDevice();
        }
        if (d != null) {
            joinWifi(d, ssid, password);
            SdkState.post(user, EUIMSG.WIFI_CONFIG, 0, 0, SdkState.content(d.sn, ByteCodec.pack(netOf(d)), 0));
        }
        return 0;
    }

    public static void DevStopWifiConfig() {
    }

    /** AP config: like quick config, answered as AP_CONFIG. */
    public static int DevStartAPConfig(int user, int mode, String ssid, String password, String ipInfo, String gateway,
                                       int security, int voiceCode, String mac, int timeout) {
        Device d = unconfiguredLanDevice();
        if (d != null) {
            joinWifi(d, ssid, password);
            SdkState.post(user, EUIMSG.AP_CONFIG, 0, 0, SdkState.content(d.sn, ByteCodec.pack(netOf(d)), 0));
        }
        return 0;
    }

    public static void DevStopAPConfig() {
    }

    public static int DevLogout(int user, String devId, int seq) {
        return 0;
    }

    // ================================================================ device configuration

    private static String fullName(String name, int channel) {
        return channel < 0 ? name : name + ".[" + channel + "]";
    }

    /**
     * The value the device holds for name: a channel's element of an array value; for a channel
     * above 0, its own copy of another value once one was saved for it, else channel 0's.
     */
    private static Object configValue(Device d, String name, int channel) {
        Object v = d.configs.get(name);
        if (v instanceof JSONArray && channel >= 0) {
            JSONArray arr = channelDocs(d, (JSONArray) v, channel);
            return channel < arr.size() ? arr.get(channel) : null;
        }
        String own = fullName(name, channel);
        return channel > 0 && d.configs.containsKey(own) ? d.configs.get(own) : v;
    }

    /** A per-channel array of documents, grown to hold channel (of the device's) with copies of channel 0's. */
    private static JSONArray channelDocs(Device d, JSONArray arr, int channel) {
        while (arr.size() <= channel && channel < d.channels && !arr.isEmpty() && arr.get(0) instanceof JSONObject) {
            arr.add(JSON.parse(arr.getJSONObject(0).toJSONString()));
        }
        return arr;
    }

    private static byte[] reply(String name, Object value, int ret) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        if (value != null) {
            o.put(name, value);
        }
        o.put("Ret", ret);
        o.put("SessionID", "0x00000001");
        return SdkState.cString(o.toJSONString());
    }

    /** The device, reached and online; logged in with the credentials the app keeps unless notLogin. */
    private static Device deviceFor(int user, int what, String devId, String name, int seq, boolean notLogin) {
        Device d = SdkState.reach(devId);
        if (d == null) {
            SdkState.post(user, what, EFUN_ERROR.EE_DEV_NOT_EXIST, name, null, seq);
            return null;
        }
        if (!d.online) {
            SdkState.post(user, what, EFUN_ERROR.EE_DEV_NOT_ONLINE, name, null, seq);
            return null;
        }
        if (!notLogin && refusesLogin(d, devId)) {
            SdkState.post(user, what, EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID, name, null, seq);
            return null;
        }
        return d;
    }

    /** True when the device refuses the login the app saved under the id it reaches it by (an AP-mode address too). */
    static boolean refusesLogin(Device d, String devId) {
        String[] login = SdkState.LOCAL_LOGIN.getOrDefault(devId, SdkState.LOCAL_LOGIN.get(d.sn));
        String loginUser = login != null ? login[0] : "admin";
        String loginPwd = login != null ? login[1] : "";
        return !d.user.equals(loginUser) || !d.pwdMd5.equals(DevMD5Encrypt(loginPwd));
    }

    private static Device deviceFor(int user, int what, String devId, String name, int seq) {
        return deviceFor(user, what, devId, name, seq, false);
    }

    private static void answerGet(int user, int what, Device d, String name, int channel, int seq, int arg3) {
        Object v = configValue(d, name, channel);
        MsgContent c = SdkState.content(name, null, seq);
        c.arg3 = arg3;
        if (v == null) {
            c.pData = reply(fullName(name, channel), null, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT);
            SdkState.post(user, what, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT, channel, c);
            return;
        }
        c.pData = reply(fullName(name, channel), v, 100);
        SdkState.post(user, what, 0, channel, c);
    }

    /** The value of a configuration document as sent: the value under its "Name", else the whole. */
    private static Object sentValue(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        Object parsed = JSON.parse(json.trim());
        if (parsed instanceof JSONObject) {
            JSONObject o = (JSONObject) parsed;
            String name = o.getString("Name");
            if (name != null && o.containsKey(name)) {
                return o.get(name);
            }
        }
        return parsed;
    }

    private static void store(Device d, String name, int channel, Object value) {
        Object held = d.configs.get(name);
        if (held instanceof JSONArray && channel >= 0) {
            JSONArray arr = channelDocs(d, (JSONArray) held, channel);
            while (arr.size() <= channel) {
                arr.add(null);
            }
            arr.set(channel, value);
        } else {
            // a channel above 0 keeps its own copy: the device-wide (channel 0's) value stays
            d.configs.put(channel > 0 ? fullName(name, channel) : name, value);
        }
    }

    public static int DevGetConfigByJson(int user, String devId, String name, int bufSize, int channel, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_GET_CONFIG, devId, name, seq);
        if (d != null) {
            answerGet(user, EUIMSG.DEV_GET_CONFIG, d, name, channel, seq, 0);
        }
        return 0;
    }

    /** A request carrying its own JSON ("OPVersionReq" ...), answered like a get. */
    public static int DevGetConfigJson(int user, String devId, String name, int channel, int cmd, String json,
                                       int p7, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_GET_CONFIG, devId, name, seq);
        if (d != null) {
            answerGet(user, EUIMSG.DEV_GET_CONFIG, d, name, channel, seq, cmd);
        }
        return 0;
    }

    /**
     * Stores the document for name. Only names the device holds can be set (the SDK's error for
     * others), except "OP..." operations, which the device carries out: "OPTimeSetting" sets its
     * clock offset, "OPStorageManager" Clear formats its card, others are kept as the last
     * operation of that name.
     */
    public static int DevSetConfigByJson(int user, String devId, String name, String json, int channel, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_SET_CONFIG, devId, name, seq);
        if (d == null) {
            return 0;
        }
        Object value;
        try {
            value = sentValue(json);
        } catch (Exception e) {
            SdkState.post(user, EUIMSG.DEV_SET_CONFIG, EFUN_ERROR.EE_PARAM_ERROR, name, null, seq);
            return 0;
        }
        if ("ModifyPassword".equals(name)) {
            return modifyPassword(user, d, value, channel, seq);
        }
        if ("OPDefaultConfig".equals(name)) {
            SdkState.firstSettings(d);
            SdkState.post(user, EUIMSG.DEV_SET_CONFIG, 0, channel, SdkState.content(name, reply(name, null, 100), seq));
            return 0;
        }
        if (!name.startsWith("OP") && !d.configs.containsKey(name)) {
            MsgContent c = SdkState.content(name, reply(fullName(name, channel), null, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT), seq);
            SdkState.post(user, EUIMSG.DEV_SET_CONFIG, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT, channel, c);
            return 0;
        }
        if ("OPTimeSetting".equals(name) && value != null) {
            long t = SdkState.parseTime(String.valueOf(value));
            if (t >= 0) {
                d.clockOffset = t - System.currentTimeMillis() / 1000;
            }
        }
        if ("OPStorageManager".equals(name) && value instanceof JSONObject && "Clear".equals(((JSONObject) value).getString("Action"))) {
            clearStorage(d);
        }
        store(d, name, channel, value);
        SdkState.post(user, EUIMSG.DEV_SET_CONFIG, 0, channel, SdkState.content(name, reply(fullName(name, channel), null, 100), seq));
        return 0;
    }

    /** A formatted card: every partition of StorageInfo is free (RemainSpace = TotalSpace), no records are left. */
    private static void clearStorage(Device d) {
        Object disks = d.configs.get("StorageInfo");
        if (disks instanceof JSONArray) {
            for (Object disk : (JSONArray) disks) {
                for (Object part : ((JSONObject) disk).getJSONArray("Partition")) {
                    ((JSONObject) part).put("RemainSpace", ((JSONObject) part).get("TotalSpace"));
                }
            }
        }
        synchronized (d.records) {
            d.records.clear();
        }
    }

    /**
     * ModifyPassword {"UserName", "PassWord": MD5 of the old password, "NewPassWord": MD5 of the
     * new one}: the old one must match.
     */
    private static int modifyPassword(int user, Device d, Object value, int channel, int seq) {
        JSONObject req = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        String old = req.getString("PassWord");
        String neu = req.getString("NewPassWord");
        String name = req.getString("UserName");
        MsgContent c = SdkState.content("ModifyPassword", null, seq);
        if (neu == null || (name != null && !name.equals(d.user)) || !d.pwdMd5.equalsIgnoreCase(old == null ? "" : old)) {
            c.pData = reply("ModifyPassword", null, EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID);
            SdkState.post(user, EUIMSG.DEV_SET_CONFIG, EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID, channel, c);
            return 0;
        }
        d.pwdMd5 = neu.toLowerCase(java.util.Locale.US);
        d.password = null;
        c.pData = reply("ModifyPassword", null, 100);
        SdkState.post(user, EUIMSG.DEV_SET_CONFIG, 0, channel, c);
        return 0;
    }

    /** A binary configuration (ECONFIG name) packed by the caller, kept as sent. */
    public static int DevSetConfig(int user, String devId, String name, byte[] data, int channel, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_SET_CONFIG, devId, name, seq);
        if (d == null) {
            return 0;
        }
        d.configs.put(name + ".Binary", data == null ? new byte[0] : data.clone());
        SdkState.post(user, EUIMSG.DEV_SET_CONFIG, 0, channel, SdkState.content(name, null, seq));
        return 0;
    }

    /**
     * A command to the device. Commands that read (no data, or a read command id) answer what the
     * device holds under the command's name; commands with data store it under that name and answer
     * it back. OPSCalendar
     * answers the days of the month asked that hold records; ModifyUser changes the device
     * password; GetAllUser lists the device's user.
     */
    public static int DevCmdGeneral(int user, String devId, int cmd, String name, int p5, int p6, byte[] data, int p8, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_CMD, devId, name, seq);
        if (d == null) {
            return 0;
        }
        MsgContent c = SdkState.content(name, null, seq);
        c.arg3 = cmd;
        String text = data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
        try {
            if ("OPSCalendar".equals(name)) {
                c.pData = reply(name, Records.calendar(d, text), 100);
            } else if ("ModifyUser".equals(name)) {
                // {"UserName": the user to rename, "User": {"Name": the new name, ...}}
                JSONObject o = JSON.parseObject(text);
                JSONObject u = o.getJSONObject("User");
                String newName = u == null ? null : u.getString("Name");
                if (!d.user.equals(o.getString("UserName")) || newName == null || newName.isEmpty()) {
                    c.pData = reply(name, null, EFUN_ERROR.EE_PARAM_ERROR);
                    SdkState.post(user, EUIMSG.DEV_CMD, EFUN_ERROR.EE_PARAM_ERROR, 0, c);
                    return 0;
                }
                d.user = newName;
                c.pData = reply(name, null, 100);
            } else if ("OPRemoteCtrl".equals(name)) {
                if (!remoteCtrl(d, JSON.parseObject(text))) {
                    c.pData = reply(name, null, EFUN_ERROR.EE_PARAM_ERROR);
                    SdkState.post(user, EUIMSG.DEV_CMD, EFUN_ERROR.EE_PARAM_ERROR, 0, c);
                    return 0;
                }
                c.pData = reply(name, null, 100);
            } else if ("OPDelDigitalChannel".equals(name)) {
                // {"Channel": n}: the camera of channel n leaves the base station, the later ones move up
                int chn = ((JSONObject) sentValue(text)).getIntValue("Channel");
                if (chn < 0 || chn >= d.channels) {
                    c.pData = reply(name, null, EFUN_ERROR.EE_PARAM_ERROR);
                    SdkState.post(user, EUIMSG.DEV_CMD, EFUN_ERROR.EE_PARAM_ERROR, 0, c);
                    return 0;
                }
                Object titles = d.configs.get("ChannelTitle");
                JSONArray left = new JSONArray();
                for (int i = 0; i < d.channels; i++) {
                    if (i != chn) {
                        left.add(titles instanceof JSONArray && i < ((JSONArray) titles).size()
                                ? ((JSONArray) titles).get(i) : "CAM" + (i + 1));
                    }
                }
                d.configs.put("ChannelTitle", left);
                d.channels--;
                c.pData = reply(name, null, 100);
            } else if ("OPTimeQuery".equals(name)) {
                c.pData = reply(name, SdkState.formatTime(System.currentTimeMillis() / 1000 + d.clockOffset), 100);
            } else if ("GetAllUser".equals(name)) {
                JSONObject u = new JSONObject(true);
                u.put("Name", d.user);
                u.put("Password", d.pwdMd5);
                JSONArray list = new JSONArray();
                list.add(u);
                c.pData = reply("Users", list, 100);
            } else if (text == null || text.isEmpty() || isReadCommand(cmd)) {
                // the camera of a channel is the stand-in device itself: its version info is its SystemInfo
                Object v = configValue(d, "CameraVersionInfo".equals(name) ? "SystemInfo" : name, -1);
                if (v == null) {
                    c.pData = reply(name, null, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT);
                    SdkState.post(user, EUIMSG.DEV_CMD, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT, 0, c);
                    return 0;
                }
                c.pData = reply(name, v, 100);
            } else if ("TitleDot".equals(name)) {
                d.configs.put(name + ".Binary", data.clone());
                c.pData = reply(name, null, 100);
            } else {
                Object v = sentValue(text);
                d.configs.put(name, v);
                if ("OPPTZControl".equals(name)) {
                    ptzPreset(d, (JSONObject) v);
                }
                c.pData = reply(name, v, 100);
            }
        } catch (Exception e) {
            SdkState.post(user, EUIMSG.DEV_CMD, EFUN_ERROR.EE_PARAM_ERROR, 0, SdkState.content(name, null, seq));
            return 0;
        }
        SdkState.post(user, EUIMSG.DEV_CMD, 0, 0, c);
        return 0;
    }

    /**
     * SetPreset / ClearPreset of an OPPTZControl ({"Command", "Parameter": {"Channel", "Preset",
     * "PresetName"}}) add, rename or remove the preset in the channel's list of "Uart.PTZPreset"
     * (one array of {"Id", "Name"} per channel).
     */
    private static void ptzPreset(Device d, JSONObject control) {
        String command = control.getString("Command");
        if ("AddTour".equals(command) || "DeleteTour".equals(command)) {
            ptzTour(d, command, control.getJSONObject("Parameter"));
            return;
        }
        if (!"SetPreset".equals(command) && !"ClearPreset".equals(command)) {
            return;
        }
        JSONObject p = control.getJSONObject("Parameter");
        int channel = Math.max(0, p.getIntValue("Channel"));
        Object held = configValue(d, "Uart.PTZPreset", channel);
        JSONArray list = held instanceof JSONArray ? (JSONArray) held : new JSONArray();
        int id = p.getIntValue("Preset");
        list.removeIf(o -> ((JSONObject) o).getIntValue("Id") == id);
        if ("SetPreset".equals(command)) {
            JSONObject preset = new JSONObject(true);
            preset.put("Id", id);
            preset.put("Name", p.getString("PresetName") != null ? p.getString("PresetName") : "Preset" + id);
            list.add(preset);
        }
        if (!(d.configs.get("Uart.PTZPreset") instanceof JSONArray)) {
            d.configs.put("Uart.PTZPreset", new JSONArray());
        }
        store(d, "Uart.PTZPreset", channel, list);
    }

    /**
     * AddTour (at "Step") / DeleteTour put the preset into or take it out of the channel's tour
     * "Tour" in "Uart.PTZTour" (per channel: [{"Id": tour, "Tour": [{"Id": preset}, ...]}]).
     */
    private static void ptzTour(Device d, String command, JSONObject p) {
        int channel = Math.max(0, p.getIntValue("Channel"));
        Object held = configValue(d, "Uart.PTZTour", channel);
        JSONArray tours = held instanceof JSONArray ? (JSONArray) held : new JSONArray();
        JSONObject tour = null;
        for (int i = 0; i < tours.size(); i++) {
            if (tours.getJSONObject(i).getIntValue("Id") == p.getIntValue("Tour")) {
                tour = tours.getJSONObject(i);
            }
        }
        if (tour == null) {
            tour = new JSONObject(true);
            tour.put("Id", p.getIntValue("Tour"));
            tour.put("Tour", new JSONArray());
            tours.add(tour);
        }
        JSONArray steps = tour.getJSONArray("Tour");
        int preset = p.getIntValue("Preset");
        steps.removeIf(o -> ((JSONObject) o).getIntValue("Id") == preset);
        if ("AddTour".equals(command)) {
            JSONObject step = new JSONObject(true);
            step.put("Id", preset);
            steps.add(Math.min(Math.max(0, p.getIntValue("Step")), steps.size()), step);
        }
        if (!(d.configs.get("Uart.PTZTour") instanceof JSONArray)) {
            d.configs.put("Uart.PTZTour", new JSONArray());
        }
        store(d, "Uart.PTZTour", channel, tours);
    }

    /**
     * Command ids the app sends to read (a request JSON may come with them, it does not change what
     * the device holds): 1020, 1042, 1360, 1362 read a document, 1452 the time, 1472 the users.
     */
    private static boolean isReadCommand(int cmd) {
        return cmd == 1020 || cmd == 1042 || cmd == 1360 || cmd == 1362 || cmd == 1452 || cmd == 1472;
    }

    /**
     * A configuration asked before logging in to the device (cmd as given): GetRandomUser answers
     * the device's user and password; ChangeRandomUser sets them from the JSON sent.
     */
    public static int DevConfigJsonNotLogin(int user, String devId, String name, String json, int cmd, int channel,
                                            int p7, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.CONFIG_NOT_LOGIN, devId, name, seq, true);
        if (d == null) {
            return 0;
        }
        MsgContent c = SdkState.content(name, null, seq);
        c.arg3 = cmd;
        if ("ChangeRandomUser".equals(name)) {
            // {"ChangeRandomUser": {"RandomName", "RandomPwd": the current ones, "NewName", "NewPwd"}}
            try {
                JSONObject o = JSON.parseObject(json);
                JSONObject req = o.containsKey(name) ? o.getJSONObject(name) : o;
                String randomName = req.getString("RandomName");
                String randomPwd = req.getString("RandomPwd");
                if (!d.user.equals(randomName) || !d.pwdMd5.equals(DevMD5Encrypt(randomPwd == null ? "" : randomPwd))) {
                    c.pData = reply(name, null, EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID);
                    SdkState.post(user, EUIMSG.CONFIG_NOT_LOGIN, EFUN_ERROR.EE_DEV_PASSWORD_NOT_VALID, 0, c);
                    return 0;
                }
                String newName = req.getString("NewName");
                String newPwd = req.getString("NewPwd");
                if (newName != null && !newName.isEmpty()) {
                    d.user = newName;
                }
                d.password = newPwd == null ? "" : newPwd;
                d.pwdMd5 = DevMD5Encrypt(d.password);
                c.pData = reply(name, null, 100);
            } catch (Exception e) {
                SdkState.post(user, EUIMSG.CONFIG_NOT_LOGIN, EFUN_ERROR.EE_PARAM_ERROR, 0, c);
                return 0;
            }
        } else if ("GetRandomUser".equals(name)) {
            // The random account the device holds; a device with no password (or one known only by its MD5) has none.
            JSONObject v = new JSONObject(true);
            if (d.password != null && !d.password.isEmpty()) {
                v.put("Info", enc(d.sn + "|p1:" + d.user + " p2:" + d.password));
            }
            c.pData = reply(name, v, 100);
        } else {
            Object v = configValue(d, name, channel);
            if (v == null) {
                SdkState.post(user, EUIMSG.CONFIG_NOT_LOGIN, EFUN_ERROR.EE_CONFIG_NOT_SUPPORT, 0, c);
                return 0;
            }
            c.pData = reply(name, v, 100);
        }
        SdkState.post(user, EUIMSG.CONFIG_NOT_LOGIN, 0, 0, c);
        return 0;
    }

    public static int DevConfigJsonNotLoginPtl(int user, String devId, String name, String json, int cmd, int channel,
                                               int p7, int timeout, int p9, int seq) {
        return DevConfigJsonNotLogin(user, devId, name, json, cmd, channel, p7, timeout, seq);
    }

    /** Names of the device's channels as SDK_ChannelNameConfigAll, arg3 = channel count. */
    public static int DevGetChnName(int user, String devId, String p3, String p4, int seq) {
        Device d = deviceFor(user, EUIMSG.CHANNEL_NAMES, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        SDK_ChannelNameConfigAll all = new SDK_ChannelNameConfigAll();
        Object titles = d.configs.get("ChannelTitle");
        int n = Math.min(d.channels, all.st_0_channelTitle.length);
        for (int i = 0; i < n; i++) {
            String title = titles instanceof JSONArray && i < ((JSONArray) titles).size()
                    ? String.valueOf(((JSONArray) titles).get(i)) : "CAM" + (i + 1);
            ByteCodec.copyStringTo(all.st_0_channelTitle[i], title);
        }
        MsgContent c = SdkState.content(d.sn, ByteCodec.pack(all), seq);
        c.arg3 = n;
        SdkState.post(user, EUIMSG.CHANNEL_NAMES, 0, 0, c);
        return 0;
    }

    // ================================================================ firmware

    /** arg1 0: the firmware the device runs is the latest the stand-in knows ("firmware" in the data file). */
    public static int DevCheckUpgradeAllNet(int user, String devId, int seq) {
        Device d = deviceFor(user, EUIMSG.CHECK_UPGRADE, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        SdkState.post(user, EUIMSG.CHECK_UPGRADE, newerFirmware(d) == null ? 0 : 1, devId, null, seq);
        return 0;
    }

    private static String newerFirmware(Device d) {
        JSONObject fw = SdkState.defaults().getJSONObject("firmware");
        Object info = d.configs.get("SystemInfo");
        if (fw == null || !(info instanceof JSONObject)) {
            return null;
        }
        String latest = fw.getString("latest");
        String running = ((JSONObject) info).getString("SoftWareVersion");
        return latest != null && !latest.equals(running) ? latest : null;
    }

    private static void upgradeTo(int user, Device d, String version, int seq) {
        SdkState.post(user, EUIMSG.UPGRADE_START, 0, d.sn, null, seq);
        for (int step = 1; step <= 3; step++) {
            SdkState.post(user, EUIMSG.UPGRADE_PROGRESS, step, 100, SdkState.content(d.sn, null, seq));
        }
        Object info = d.configs.get("SystemInfo");
        if (info instanceof JSONObject) {
            ((JSONObject) info).put("SoftWareVersion", version);
        }
        SdkState.post(user, EUIMSG.UPGRADE_PROGRESS, 10, 0, SdkState.content(d.sn, null, seq));
    }

    public static int DevStartUpgrade(int user, String devId, int type, int seq) {
        Device d = deviceFor(user, EUIMSG.UPGRADE_START, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        String version = newerFirmware(d);
        if (version == null) {
            SdkState.post(user, EUIMSG.UPGRADE_START, EFUN_ERROR.EE_NO_UPGRADE, devId, null, seq);
            return 0;
        }
        upgradeTo(user, d, version, seq);
        return 0;
    }

    /** Upgrade from a firmware file the app downloaded: the file's name becomes the version. */
    public static int DevStartUpgradeByFile(int user, String devId, String path, int seq) {
        Device d = deviceFor(user, EUIMSG.UPGRADE_START, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        File f = new File(path == null ? "" : path);
        if (!f.isFile() || f.length() == 0) {
            SdkState.post(user, EUIMSG.UPGRADE_START, EFUN_ERROR.EE_FILE_NOT_FOUND, devId, null, seq);
            return 0;
        }
        String version = f.getName().replaceFirst("\\.[^.]*$", "");
        upgradeTo(user, d, version, seq);
        return 0;
    }

    /** Upgrade of a camera behind a base station: the stand-in has no newer camera firmware. */
    public static int DevStartUpgradeIPC(int user, String devId, int channel, int p4, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.IPC_UPGRADE_START, devId, devId, seq);
        if (d != null) {
            SdkState.post(user, EUIMSG.IPC_UPGRADE_START, EFUN_ERROR.EE_NO_UPGRADE, devId, null, seq);
        }
        return 0;
    }

    // ================================================================ records (device storage)

    /**
     * Searches the device's pictures by the packed H264_DVR_FINDINFO: each picture record in the
     * time range gets a small image written under path and one SEARCH_PICTURE answer (str = file,
     * seq = first seq + index); none: one answer with EE_NO_DATA.
     */
    public static int DevSearchPicture(int user, String devId, int cmd, int size, int timeout, byte[] findInfo,
                                       int count, int p8, String path, int seq) {
        Device d = deviceFor(user, EUIMSG.SEARCH_PICTURE, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        if (findInfo != null) {
            ByteCodec.unpack(find, findInfo);
        }
        long from = find.st_2_startTime.getTime().getTime() / 1000;
        long to = find.st_3_endTime.st_0_dwYear == 0 ? from + 86400 : find.st_3_endTime.getTime().getTime() / 1000;
        List<SdkState.Record> hits = Records.find(d, find.st_0_nChannelN0, from, to, "picture");
        if (hits.isEmpty()) {
            SdkState.post(user, EUIMSG.SEARCH_PICTURE, EFUN_ERROR.EE_NO_DATA, devId, null, seq);
            return 0;
        }
        int max = count > 0 ? Math.min(count, hits.size()) : hits.size();
        for (int i = 0; i < max; i++) {
            SdkState.Record r = hits.get(i);
            File out = new File(path, d.sn + "_" + r.start + ".jpg");
            boolean ok = Media.writeJpeg(out, 160, 90, null);
            SdkState.post(user, EUIMSG.SEARCH_PICTURE, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, 0,
                    SdkState.content(out.getPath(), null, seq + i));
        }
        return 0;
    }

    /**
     * Searches the device's video records by the packed H264_DVR_FINDINFO (channel, time range):
     * one DEV_FIND_FILE answer with the packed H264_DVR_FILE_DATA of each record, oldest first,
     * at most max (arg3 = count); none: EE_NO_DATA.
     */
    public static int DevFindFile(int user, String devId, byte[] findInfo, int max, int timeout, int seq) {
        Device d = deviceFor(user, EUIMSG.DEV_FIND_FILE, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        if (findInfo != null) {
            ByteCodec.unpack(find, findInfo);
        }
        long from = find.st_2_startTime.getTime().getTime() / 1000;
        long to = find.st_3_endTime.st_0_dwYear == 0 ? from + 86400 : find.st_3_endTime.getTime().getTime() / 1000;
        List<SdkState.Record> hits = Records.find(d, find.st_0_nChannelN0, from, to, "video");
        int n = max > 0 ? Math.min(max, hits.size()) : hits.size();
        if (n == 0) {
            SdkState.post(user, EUIMSG.DEV_FIND_FILE, EFUN_ERROR.EE_NO_DATA, devId, null, seq);
            return 0;
        }
        H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[n];
        for (int i = 0; i < n; i++) {
            SdkState.Record r = hits.get(i);
            H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
            f.st_0_ch = r.channel;
            f.st_1_size = (int) Math.max(1, (r.end - r.start) * 64);
            f.st_3_beginTime.setTime(new java.util.Date(r.start * 1000));
            f.st_4_endTime.setTime(new java.util.Date(r.end * 1000));
            ByteCodec.copyStringTo(f.st_2_fileName, "/idea0/" + SdkState.formatTime(r.start).replace(' ', '/')
                    + "-" + SdkState.formatTime(r.end).substring(11) + "[R][@" + Long.toHexString(r.start) + "][" + i + "].h264");
            files[i] = f;
        }
        MsgContent c = SdkState.content(devId, ByteCodec.packAll(files), seq);
        c.arg3 = n;
        SdkState.post(user, EUIMSG.DEV_FIND_FILE, n, 0, c);
        return 0;
    }

    /**
     * A thumbnail of a record of the device, written to path (RECORD_THUMBNAIL, seq = index):
     * index is the record's number, or a time (seconds since 1970) inside one of its records.
     */
    public static int DownloadRecordBImage(int user, String devId, int type, int index, String path, int p6, int p7) {
        Device d = deviceFor(user, EUIMSG.RECORD_THUMBNAIL, devId, devId, index);
        if (d == null) {
            return 0;
        }
        boolean held = index >= 0 && (index < d.records.size() || !Records.find(d, -1, index, index, null).isEmpty());
        boolean ok = held && Media.writeJpeg(new File(path), 160, 90, null);
        SdkState.post(user, EUIMSG.RECORD_THUMBNAIL, ok ? 0 : EFUN_ERROR.EE_NO_DATA, path, null, index);
        return 0;
    }

    public static int CancelDownloadRecordImage(String devId, int handle) {
        return 0;
    }

    public static int SetDownRBImageQueueSize(String devId, int size) {
        return 0;
    }

    // ================================================================ time helpers

    /** {year, month (1-based), day, hour, minute, second} as seconds since the epoch (local time). */
    public static int ToTimeType(int[] t) {
        if (t == null || t.length < 6) {
            return 0;
        }
        return (int) SdkState.toSeconds(t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    /** Seconds since the epoch back to {year, month, day, hour, minute, second} in hms. */
    public static void ToTime(int time, int[] hms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        System.arraycopy(v, 0, hms, 0, Math.min(v.length, hms.length));
    }

    // ================================================================ media

    /**
     * Pan / tilt / zoom / focus command cmd (0 up, 1 down, 2 left, 3 right, 4-7 the diagonals,
     * 8 zoom in, 9 zoom out, 10 focus near, 11 focus far ...) on devId's channel: starts it, or
     * stops it when stop is true. The device keeps the last command of each channel as its
     * "PTZ.Last" config. Answers DEV_PTZ_CONTROL with 0, or the error of an unknown / offline device.
     */
    public static int DevPTZControl(int user, String devId, int channel, int cmd, boolean stop, int speed, int seq) {
        SdkState.Device d = SdkState.findDevice(devId);
        int result = 0;
        if (d == null) {
            result = EFUN_ERROR.EE_DEV_NOT_EXIST;
        } else if (!d.online || d.sleeping) {
            result = EFUN_ERROR.EE_DEV_NOT_ONLINE;
        } else {
            JSONObject last = new JSONObject(true);
            last.put("Channel", channel);
            last.put("Command", cmd);
            last.put("Stop", stop);
            last.put("Speed", speed);
            d.configs.put("PTZ.Last", last);
        }
        SdkState.post(user, EUIMSG.DEV_PTZ_CONTROL, result, devId, null, seq);
        return 0;
    }

    /**
     * Opens the voice talk to devId: returns the talk handle (0 when the device is unknown or
     * offline) and answers DEV_START_TALK with 0 or the error. duplex: both ways at once.
     */
    public static int DevStarTalk(int user, String devId, boolean duplex, int channel, int seq) {
        SdkState.Device d = SdkState.findDevice(devId);
        int result = d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : (!d.online || d.sleeping) ? EFUN_ERROR.EE_DEV_NOT_ONLINE : 0;
        int handle = result == 0 ? SdkState.NEXT_ID.getAndIncrement() : 0;
        if (handle != 0) {
            TALKS.put(handle, devId);
        }
        SdkState.post(user, EUIMSG.DEV_START_TALK, result, devId, null, seq);
        return handle;
    }

    /** Closes the talk opened as handle. */
    public static int DevStopTalk(int handle) {
        return TALKS.remove(handle) != null ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
    }

    /** Talks open now: handle to device id. */
    static final Map<Integer, String> TALKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Starts the live stream of devId's channel (stream 0 main, 1 extra) in view; the answers go to user. Returns the play handle (0 when it failed). */
    public static int MediaRealPlay(int user, String devId, int channel, int stream, Object view, int seq) {
        return Media.open(user, devId, channel, stream, view, seq);
    }

    /**
     * Plays back the device's recordings of the packed H264_DVR_FINDINFO's channel and time range
     * in view. Returns the play handle (0 when it failed); answers as MediaRealPlay.
     */
    public static int MediaNetRecordPlayByTime(int user, String devId, byte[] findInfo, Object view, int seq) {
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        if (findInfo != null) {
            ByteCodec.unpack(find, findInfo);
        }
        long from = find.st_2_startTime.getTime().getTime() / 1000;
        long to = find.st_3_endTime.st_0_dwYear == 0 ? from + 86400 : find.st_3_endTime.getTime().getTime() / 1000;
        return Media.openRecord(user, devId, find.st_0_nChannelN0, -1, from, to, view, seq);
    }

    /**
     * Plays back the device's cloud recordings from startTime to endTime (seconds) in view, as
     * MediaNetRecordPlayByTime; without a cloud video service (com.lib.cloud.CloudDirectory)
     * MEDIA_PLAY with EE_NO_CLOUD_SERVICE.
     */
    public static int MediaCloudRecordPlayV2(int user, String devId, int channel, String stream, int startTime,
                                            int endTime, Object view, int seq) {
        if (com.lib.cloud.CloudDirectory.hasVideoService(devId)) {
            return Media.openRecord(user, devId, channel, -2, startTime, endTime, view, seq);
        }
        SdkState.post(user, EUIMSG.MEDIA_PLAY, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
        return 0;
    }

    /**
     * Downloads a recording of the device (the packed H264_DVR_FILE_DATA a search returned) to
     * path: DOWNLOAD_PROGRESS (arg1 percent) then DOWNLOAD_DONE (arg1 0, str = path) or the error.
     */
    public static int DevDowonLoadByFile(int user, String devId, byte[] fileData, String path, int seq) {
        Device d = deviceFor(user, EUIMSG.DOWNLOAD_DONE, devId, devId, seq);
        if (d == null) {
            return 0;
        }
        H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
        if (fileData != null) {
            ByteCodec.unpack(file, fileData);
        }
        long begin = file.st_3_beginTime.getTime().getTime() / 1000;
        long end = file.st_4_endTime.getTime().getTime() / 1000;
        boolean held = !Records.find(d, file.st_0_ch, begin, end, "video").isEmpty();
        boolean ok = held && path != null && Media.writeRecord(new File(path), devId, begin, end);
        if (ok) {
            SdkState.post(user, EUIMSG.DOWNLOAD_PROGRESS, 100, path, null, seq);
        }
        SdkState.post(user, EUIMSG.DOWNLOAD_DONE, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, path, null, seq);
        return 0;
    }

    public static int MediaSetPlayView(int handle, Object view, int seq) {
        return Media.setView(handle, view, seq);
    }

    public static int MediaPause(int handle, int pause, int seq) {
        return Media.pause(handle, pause == 1, seq);
    }

    public static int MediaSetSound(int handle, int volume, int seq) {
        Media.session(handle).volume = volume;
        return 0;
    }

    /** Play speed of a playback handle: 0 normal, 1.. faster, -1.. slower (kept on the handle). */
    public static int MediaSetPlaySpeed(int handle, int speed, int seq) {
        Media.session(handle).speed = speed;
        return 0;
    }

    public static int MediaSnapImage(int handle, String path, int seq) {
        return Media.snap(handle, path, seq);
    }

    public static int MediaStartRecord(int handle, String path, int seq) {
        return Media.startRecord(handle, path, seq);
    }

    public static int MediaStopRecord(int handle, int seq) {
        return Media.stopRecord(handle, seq);
    }

    public static int MediaStop(int handle) {
        Media.stop(handle);
        return 0;
    }

    /** The lens description a snapshot carries (written by the stand-in's snapshots), or null. */
    public static SDK_FishEyeFrame JPGHead_Read_Exif(String path) {
        int lens = Media.readLensMark(path);
        if (lens <= 0) {
            return null;
        }
        SDK_FishEyeFrameSW frame = new SDK_FishEyeFrameSW();
        frame.st_1_lensType = (byte) lens;
        return frame;
    }

    /** The container of a playable file ("mp4"), or null when the file is not one. */
    public static String MediaGetDecParam(String path) {
        return Media.container(path);
    }

    /** Downloads the playlist's media to path (M3U8_DONE when written, M3U8_PROGRESS with an error otherwise). */
    public static int MediaDownloadM3u8ByUrl(int user, String url, String path, int seq) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                SdkState.post(user, EUIMSG.M3U8_DONE, 0, path, null, seq);
            } catch (Exception e) {
                MsgContent c = SdkState.content(path, null, seq);
                c.arg3 = -1;
                SdkState.post(user, EUIMSG.M3U8_PROGRESS, EFUN_ERROR.EE_FILE_NOT_FOUND, 0, c);
            }
        }, "FunSDK-m3u8").start();
        return 0;
    }

    // ================================================================ play statistics

    private static final List<String> PLAY_STATISTICS = new ArrayList<>();

    /** What the media sessions played since the last DelVideoPlayStatistics, as JSON lines. */
    public static String GetVideoPlayStatistics() {
        synchronized (PLAY_STATISTICS) {
            return String.join("\n", PLAY_STATISTICS);
        }
    }

    public static void DelVideoPlayStatistics() {
        synchronized (PLAY_STATISTICS) {
            PLAY_STATISTICS.clear();
        }
    }

    static void addPlayStatistics(String line) {
        synchronized (PLAY_STATISTICS) {
            PLAY_STATISTICS.add(line);
        }
    }
}
