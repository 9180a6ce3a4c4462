// Stand-in for the device SDK (com.lib): the state behind FunSDK / MpsClient / CloudDirectory —
// registered result listeners, the account store, the device store and the first settings read
// from device-defaults.json. Nothing here talks to a network or a real device.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkState {

    static final String TAG = "FunSDK";

    private SdkState() {
    }

    // ---------------------------------------------------------------- listeners and delivery

    static final Map<Integer, IFunSDKResult> USERS = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final SecureRandom RANDOM = new SecureRandom();
    private static Handler mainHandler;

    static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Delivers a result on the main looper to the listener registered under user, if any. */
    public static void post(int user, int what, int arg1, int arg2, MsgContent content) {
        main().post(() -> {
            IFunSDKResult listener = USERS.get(user);
            if (listener == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            listener.OnFunSDKResult(msg, content);
        });
    }

    public static void post(int user, int what, int arg1, String str, byte[] data, int seq) {
        post(user, what, arg1, 0, content(str, data, seq));
    }

    public static MsgContent content(String str, byte[] data, int seq) {
        MsgContent c = new MsgContent();
        c.str = str;
        c.pData = data;
        c.seq = seq;
        return c;
    }

    static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** A C string: the text followed by a NUL, as callers decode payloads up to the first NUL. */
    static byte[] cString(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[b.length + 1];
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    // ---------------------------------------------------------------- first settings

    private static JSONObject defaults;

    /**
     * device-defaults.json: first found on the class path next to this class, else in the stubs
     * folder (searched from the working directory up), which is where it sits in the source tree.
     */
    static synchronized JSONObject defaults() {
        if (defaults != null) {
            return defaults;
        }
        String text = null;
        try (InputStream in = SdkState.class.getResourceAsStream("device-defaults.json")) {
            if (in != null) {
                text = readAll(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "device-defaults.json on class path: " + e);
        }
        if (text == null) {
            File dir = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
            while (dir != null && text == null) {
                File f = new File(dir, "stubs/com/lib/device-defaults.json");
                if (f.isFile()) {
                    try (InputStream in = new FileInputStream(f)) {
                        text = readAll(in);
                    } catch (Exception e) {
                        Log.w(TAG, "device-defaults.json: " + e);
                    }
                }
                dir = dir.getParentFile();
            }
        }
        defaults = text == null ? new JSONObject() : JSON.parseObject(text);
        if (text == null) {
            Log.w(TAG, "device-defaults.json not found: devices start without settings");
        }
        return defaults;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- accounts

    static final class Account {
        String name;
        String password;
        String email;
        String phone;
        String userId;
        final List<String> devices = new ArrayList<>();
    }

    /** A registration by e-mail that waits for its link to be opened. */
    static final class PendingUser {
        String name;
        String password;
        boolean reset;
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Verification codes issued, by target (phone or e-mail as sent). */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Targets whose code was checked by CheckResetCodeXM. */
    static final Map<String, Boolean> VERIFIED = new ConcurrentHashMap<>();
    static final Map<String, PendingUser> PENDING = new ConcurrentHashMap<>();
    /** The account logged in; the local (empty-name) account for a local login. */
    static Account current;
    static final Account LOCAL = new Account();

    static {
        LOCAL.name = "";
        LOCAL.password = "";
        LOCAL.userId = "local";
    }

    static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Account findAccount(String nameOrContact) {
        String key = decode(nameOrContact);
        for (Account a : ACCOUNTS.values()) {
            if (key.equals(a.name) || key.equals(a.email) || key.equals(a.phone) || key.equals(a.userId)) {
                return a;
            }
        }
        return null;
    }

    /** Issues a new 6-digit code for target; the stand-in's "SMS / mail" is the log. */
    static String issueCode(String target) {
        String code = String.format(java.util.Locale.US, "%06d", RANDOM.nextInt(1000000));
        CODES.put(decode(target), code);
        Log.i(TAG, "verification code for " + decode(target) + ": " + code);
        return code;
    }

    static boolean checkCode(String target, String code) {
        String issued = CODES.get(decode(target));
        return issued != null && issued.equals(code);
    }

    static String newUserId() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- devices

    static final class Record {
        long start;
        long end;
        String type;
        int channel;
        String file;
    }

    static final class Device {
        String sn;
        String name;
        int type;
        String ip;
        String hostName;
        boolean online = true;
        boolean sleeping;
        boolean configured = true;
        int channels = 1;
        String user = "admin";
        /** Plain password while known (first settings, ChangeRandomUser); null after a change by MD5. */
        String password = "";
        /** MD5 (hex) of the password: what the device checks. */
        String pwdMd5 = FunSDK.DevMD5Encrypt("");
        String token = "";
        String owner;
        long createTime;
        /** Seconds the device's clock runs ahead of the phone's (set by OPTimeSetting). */
        long clockOffset;
        final Map<String, Object> configs = new LinkedHashMap<>();
        final Map<String, Integer> abilities = new LinkedHashMap<>();
        final List<Record> records = new ArrayList<>();
        final List<JSONObject> alarms = new ArrayList<>();
    }

    static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    /** Credentials the app keeps for a device (DevSetLocalEncToken, add with a login name). */
    static final Map<String, String[]> LOCAL_LOGIN = new ConcurrentHashMap<>();

    /** Serial numbers: 8 to 32 letters and digits. */
    static boolean isSn(String sn) {
        return sn != null && sn.matches("[A-Za-z0-9]{8,32}");
    }

    /** A device id as the app sends it: a serial number, or an address "ip[:port]" of a LAN device. */
    static Device findDevice(String devId) {
        if (devId == null) {
            return null;
        }
        Device d = DEVICES.get(devId);
        if (d != null) {
            return d;
        }
        String host = devId.contains(":") ? devId.substring(0, devId.indexOf(':')) : devId;
        lan();
        for (Device x : DEVICES.values()) {
            if (host.equals(x.ip)) {
                return x;
            }
        }
        return null;
    }

    /**
     * A device reached by id through the stand-in cloud: any well-formed serial number stands for a
     * device that exists, created with the first settings when first reached.
     */
    static Device reach(String devId) {
        Device d = findDevice(devId);
        if (d == null && isSn(devId)) {
            JSONObject info = defaults().getJSONObject("configs") == null ? null
                    : defaults().getJSONObject("configs").getJSONObject("SystemInfo");
            d = newDevice(devId, info == null ? 0 : info.getIntValue("DeviceType"), devId);
        }
        return d;
    }

    /** The devices on the stand-in LAN, from "lan" in device-defaults.json (created once). */
    static synchronized List<Device> lan() {
        List<Device> out = new ArrayList<>();
        JSONArray list = defaults().getJSONArray("lan");
        if (list == null) {
            return out;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            String sn = o.getString("sn");
            Device d = DEVICES.get(sn);
            if (d == null) {
                d = newDevice(sn, o.getIntValue("type"), o.getString("name"));
                d.ip = o.getString("ip");
                d.hostName = o.getString("hostName");
                d.configured = !o.getBooleanValue("unconfigured");
                d.channels = Math.max(1, o.getIntValue("channels"));
            }
            out.add(d);
        }
        return out;
    }

    /** A device with the first settings, abilities and history of device-defaults.json. */
    static synchronized Device newDevice(String sn, int type, String name) {
        Device d = new Device();
        d.sn = sn;
        d.type = type;
        d.name = name == null || name.isEmpty() ? sn : name;
        d.createTime = System.currentTimeMillis() / 1000;
        firstSettings(d);
        JSONObject def = defaults();
        JSONArray history = def.getJSONArray("history");
        long now = d.createTime;
        if (history != null) {
            for (int i = 0; i < history.size(); i++) {
                JSONObject h = history.getJSONObject(i);
                Record r = new Record();
                r.start = now + h.getLongValue("startOffsetSeconds");
                r.end = r.start + h.getLongValue("lengthSeconds");
                r.type = h.getString("type");
                r.channel = h.getIntValue("channel");
                d.records.add(r);
                if (h.getBooleanValue("alarm")) {
                    d.alarms.add(alarmOf(d, r.start, h.getString("event"), r.channel));
                }
            }
        }
        DEVICES.put(sn, d);
        return d;
    }

    /** The device's type, also in its SystemInfo document. */
    static void setType(Device d, int type) {
        d.type = type;
        // A fish-eye camera type: the lens its stream reports ("lensByType": 1 a 360 lens, 3 a 180 one).
        JSONObject lenses = defaults().getJSONObject("lensByType");
        if (lenses != null && lenses.containsKey(String.valueOf(type))) {
            d.abilities.put("FishEye/LensType", lenses.getIntValue(String.valueOf(type)));
        }
        Object info = d.configs.get("SystemInfo");
        if (info instanceof JSONObject) {
            ((JSONObject) info).put("DeviceType", type);
        }
        familySettings(d);
    }

    /**
     * The channels, abilities, documents and SystemFunction members that "typeFamilies" of
     * device-defaults.json gives the device's type family (its type's upper 16 bits, in hex), e.g.
     * a door lock's lock support and the lock paired to it, a base station's channels.
     */
    static void familySettings(Device d) {
        JSONObject families = defaults().getJSONObject("typeFamilies");
        JSONObject family = families == null ? null
                : families.getJSONObject(Integer.toHexString(d.type & 0xFFFF0000));
        if (family == null) {
            return;
        }
        if (family.containsKey("channels")) {
            d.channels = family.getIntValue("channels");
        }
        JSONObject abilities = family.getJSONObject("abilities");
        if (abilities != null) {
            for (String key : abilities.keySet()) {
                d.abilities.put(key, abilities.getIntValue(key));
            }
        }
        JSONObject configs = family.getJSONObject("configs");
        if (configs != null) {
            for (String key : configs.keySet()) {
                d.configs.put(key, JSON.parse(JSON.toJSONString(configs.get(key))));
            }
        }
        JSONObject functions = family.getJSONObject("SystemFunction");
        Object current = d.configs.get("SystemFunction");
        if (functions != null && current instanceof JSONObject) {
            for (String group : functions.keySet()) {
                JSONObject to = ((JSONObject) current).getJSONObject(group);
                if (to == null) {
                    to = new JSONObject();
                    ((JSONObject) current).put(group, to);
                }
                to.putAll(functions.getJSONObject(group));
            }
        }
    }

    /** Back to the first settings and abilities of device-defaults.json, user "admin" without password. */
    static void firstSettings(Device d) {
        JSONObject def = defaults();
        d.configs.clear();
        JSONObject configs = def.getJSONObject("configs");
        if (configs != null) {
            for (String key : configs.keySet()) {
                d.configs.put(key, JSON.parse(JSON.toJSONString(configs.get(key))));
            }
        }
        Object info = d.configs.get("SystemInfo");
        if (info instanceof JSONObject) {
            ((JSONObject) info).put("SerialNo", d.sn);
            ((JSONObject) info).put("DeviceType", d.type);
        }
        d.abilities.clear();
        JSONObject abilities = def.getJSONObject("abilities");
        if (abilities != null) {
            for (String key : abilities.keySet()) {
                d.abilities.put(key, abilities.getIntValue(key));
            }
        }
        familySettings(d);
        d.user = "admin";
        d.password = "";
        d.pwdMd5 = FunSDK.DevMD5Encrypt("");
        d.clockOffset = 0;
    }

    static JSONObject alarmOf(Device d, long time, String event, int channel) {
        JSONObject a = new JSONObject(true);
        JSONObject info = new JSONObject(true);
        info.put("Channel", channel);
        info.put("Event", event == null ? "VideoMotion" : event);
        info.put("StartTime", formatTime(time));
        info.put("Status", "Start");
        info.put("SerialNumber", d.sn);
        a.put("AlarmInfo", info);
        a.put("ID", Long.toString(time) + channel + d.alarms.size());
        return a;
    }

    static String formatTime(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        return f.format(new java.util.Date(seconds * 1000));
    }

    public static long parseTime(String text) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            return f.parse(text).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Seconds since the epoch for local y, m (1-based), d, h, min, s. */
    static long toSeconds(int y, int m, int d, int h, int min, int s) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, s);
        return c.getTimeInMillis() / 1000;
    }

    /** The current account's devices (local ones for a local login). */
    static Account account() {
        return current;
    }

    // ---------------------------------------------------------------- for MpsClient / CloudDirectory

    public static boolean deviceExists(String devId) {
        return reach(devId) != null;
    }

    public static long seconds(int y, int m, int d, int h, int min, int s) {
        return toSeconds(y, m, d, h, min, s);
    }

    /** {start, end} (seconds) of the device's video records of channel (any when below 0) within [from, to], oldest first; null for no such device. */
    public static List<long[]> videoRecords(String devId, int channel, long from, long to) {
        Device d = findDevice(devId);
        if (d == null) {
            return null;
        }
        List<long[]> out = new ArrayList<>();
        for (Record r : Records.find(d, channel, from, to, "video")) {
            out.add(new long[]{r.start, r.end});
        }
        return out;
    }

    /** Keeps a video record the device made on channel from start to end (seconds); false for no such device. */
    public static boolean addVideoRecord(String devId, int channel, long start, long end) {
        Device d = findDevice(devId);
        if (d == null) {
            return false;
        }
        Record r = new Record();
        r.start = start;
        r.end = end;
        r.type = "video";
        r.channel = channel;
        synchronized (d.records) {
            d.records.add(r);
        }
        return true;
    }

    /** Writes the device's recording of channel from begin to end (seconds) to file; false when it holds none there. */
    public static boolean writeRecord(String devId, int channel, File file, long begin, long end) {
        Device d = findDevice(devId);
        return d != null && file != null && !Records.find(d, channel, begin, end, "video").isEmpty()
                && Media.writeRecord(file, devId, begin, end);
    }

    /** Keeps an alarm for the device; false when the stand-in has no such device. */
    public static boolean addAlarm(String devId, long time, String event, int channel) {
        Device d = findDevice(devId);
        if (d == null) {
            return false;
        }
        synchronized (d.alarms) {
            d.alarms.add(alarmOf(d, time, event, channel));
        }
        return true;
    }

    /** The device's alarms in [from, to] (channel below 0: all), newest first; null for no such device. */
    public static List<JSONObject> alarms(String devId, int channel, long from, long to) {
        Device d = findDevice(devId);
        return d == null ? null : Records.alarms(d, channel, from, to);
    }

    public static String alarmDays(String devId, int channel, long from, long to) {
        Device d = findDevice(devId);
        return d == null ? null : Records.alarmDays(d, channel, from, to);
    }

    /** Writes the picture a device took for an alarm of its channel (a plain JPEG); false for no such device. */
    public static boolean writeAlarmPicture(String devId, File file, int width, int height) {
        if (findDevice(devId) == null) {
            return false;
        }
        return Media.writeJpeg(file, width > 0 ? width : 640, height > 0 ? height : 360, null);
    }

    /** Deletes the alarms with those ids (all when ids is empty); the number deleted, -1 for no such device. */
    public static int deleteAlarms(String devId, List<String> ids) {
        Device d = findDevice(devId);
        if (d == null) {
            return -1;
        }
        synchronized (d.alarms) {
            int before = d.alarms.size();
            if (ids.isEmpty()) {
                d.alarms.clear();
            } else {
                d.alarms.removeIf(a -> ids.contains(a.getString("ID")));
            }
            return before - d.alarms.size();
        }
    }
}
