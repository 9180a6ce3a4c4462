// Stand-in for the device SDK (com.lib.Mps): the alarm-push client. It keeps which devices this
// phone's push token is linked to, takes the alarms pushed to the app into the device store, and
// answers alarm searches from the alarms the stand-in devices hold. Cloud videos need a cloud
// plan the stand-in does not have (unpaid).
package com.lib.Mps;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.MsgContent;
import com.lib.SdkState;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.codec.ByteCodec;

public class MpsClient {

    /** Devices linked for push, with the token they were linked with. */
    private static final Map<String, String> LINKS = new ConcurrentHashMap<>();
    private static volatile String token = "";

    public static int Init(int user, byte[] smcInitInfo, int mode) {
        SMCInitInfo info = new SMCInitInfo();
        if (smcInitInfo != null) {
            ByteCodec.unpack(info, smcInitInfo);
        }
        token = ByteCodec.decodeUtf8Text(info.st_2_token);
        return 0;
    }

    /** 1 when the device is linked for push. */
    public static int GetLinkState(String devId) {
        return devId != null && LINKS.containsKey(devId) ? 1 : 0;
    }

    private static int link(int user, int what, String devId, String linkToken, int seq) {
        if (SdkState.deviceExists(devId)) {
            LINKS.put(devId, linkToken == null || linkToken.isEmpty() ? token : linkToken);
            SdkState.post(user, what, 0, devId, null, seq);
        } else {
            SdkState.post(user, what, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
        }
        return 0;
    }

    public static int LinkDevEx(int user, String devId, String devUser, String devPwd, String linkToken, String extra, int otherType) {
        return link(user, EUIMSG.MPS_LINK, devId, linkToken, 0);
    }

    /** Links each device of the list (separated by ';' or ','): one MPS_LINK_BATCH answer for the list. */
    public static int LinkDevsBatch(int user, String devIds, String linkToken, String p4, String p5, String p6,
                                    String p7, String p8, int seq) {
        List<String> linked = new ArrayList<>();
        for (String id : split(devIds)) {
            if (SdkState.deviceExists(id)) {
                LINKS.put(id, linkToken == null || linkToken.isEmpty() ? token : linkToken);
                linked.add(id);
            }
        }
        SdkState.post(user, EUIMSG.MPS_LINK_BATCH, linked.isEmpty() ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0,
                String.join(";", linked), null, seq);
        return 0;
    }

    public static int UnLinkDevsBatch(int user, String devIds, String linkToken, int p4, int seq) {
        List<String> unlinked = new ArrayList<>();
        for (String id : split(devIds)) {
            if (LINKS.remove(id) != null) {
                unlinked.add(id);
            }
        }
        SdkState.post(user, EUIMSG.MPS_UNLINK_BATCH, 0, String.join(";", unlinked), null, seq);
        return 0;
    }

    private static int unlink(int user, String devId, int seq) {
        boolean was = devId != null && LINKS.remove(devId) != null;
        SdkState.post(user, EUIMSG.MPS_UNLINK, was || SdkState.deviceExists(devId) ? 0 : EFUN_ERROR.EE_DEV_NOT_EXIST,
                devId, null, seq);
        return 0;
    }

    public static int UnlinkDev(int user, String devId, int phoneType) {
        return unlink(user, devId, 0);
    }

    public static int UnlinkDevAbnormal(int user, String devId, String linkToken, int phoneType) {
        return unlink(user, devId, 0);
    }

    /** Removes every account's push link of the device (before it is added to a new account). */
    public static int UnlinkAllAccountsOfDev(int user, String devId, int seq) {
        return unlink(user, devId, seq);
    }

    /** arg1 1 when the device is linked with this token, 0 when not. */
    public static int GetDevAlarmSubStatusByToken(int user, String devId, String linkToken, int seq) {
        String t = devId == null ? null : LINKS.get(devId);
        SdkState.post(user, EUIMSG.MPS_SUB_STATUS, t != null && t.equals(linkToken) ? 1 : 0, devId, null, seq);
        return 0;
    }

    /**
     * An alarm pushed to the app ({"AlarmInfo": {"SerialNumber", "StartTime", "Event", "Channel"}}
     * or those fields at the top): kept by that device; answered MPS_ALARM_PUSH with the device id.
     */
    public static int OnRecvAlarmJsonData(int user, String alarmJson, int seq) {
        try {
            JSONObject o = JSON.parseObject(alarmJson);
            JSONObject info = o.containsKey("AlarmInfo") ? o.getJSONObject("AlarmInfo") : o;
            String sn = info.getString("SerialNumber");
            if (sn == null) {
                sn = o.getString("SerialNumber");
            }
            long time = SdkState.parseTime(info.getString("StartTime"));
            if (time < 0) {
                time = System.currentTimeMillis() / 1000;
            }
            boolean kept = SdkState.addAlarm(sn, time, info.getString("Event"), info.getIntValue("Channel"));
            SdkState.post(user, EUIMSG.MPS_ALARM_PUSH, kept ? 0 : EFUN_ERROR.EE_DEV_NOT_EXIST, sn, null, seq);
        } catch (Exception e) {
            SdkState.post(user, EUIMSG.MPS_ALARM_PUSH, EFUN_ERROR.EE_PARAM_ERROR, alarmJson, null, seq);
        }
        return 0;
    }

    private static long seconds(SDK_SYSTEM_TIME t) {
        return SdkState.seconds(t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
    }

    private static int search(int user, byte[] request, int seq, boolean emptyIsError) {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        if (request != null) {
            ByteCodec.unpack(req, request);
        }
        String devId = ByteCodec.decodeUtf8Text(req.st_00_Uuid);
        List<JSONObject> alarms = SdkState.alarms(devId, req.st_04_Channel, seconds(req.st_02_StarTime), seconds(req.st_03_EndTime));
        if (alarms == null) {
            SdkState.post(user, EUIMSG.MPS_SEARCH_ALARM, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
            return 0;
        }
        int n = req.st_06_Number > 0 ? Math.min(req.st_06_Number, alarms.size()) : alarms.size();
        boolean cloudVideo = n > 0 && com.lib.cloud.CloudDirectory.hasVideoService(devId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            byte[] b = (cloudVideo ? withVideo(devId, alarms.get(i)) : alarms.get(i)).toJSONString().getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            out.write(0);
        }
        MsgContent c = SdkState.content(devId, out.toByteArray(), seq);
        c.arg3 = n;
        SdkState.post(user, EUIMSG.MPS_SEARCH_ALARM, n == 0 && emptyIsError ? EFUN_ERROR.EE_NO_DATA : 0, 0, c);
        return 0;
    }

    /** With a cloud video service, an alarm whose time a recording of its channel covers carries that video ("VideoInfo"). */
    private static JSONObject withVideo(String devId, JSONObject alarm) {
        JSONObject info = alarm.getJSONObject("AlarmInfo");
        long t = SdkState.parseTime(info.getString("StartTime"));
        List<long[]> video = SdkState.videoRecords(devId, info.getIntValue("Channel"), t, t);
        if (video == null || video.isEmpty()) {
            return alarm;
        }
        JSONObject copy = JSON.parseObject(alarm.toJSONString());
        JSONObject v = new JSONObject(true);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        v.put("StartTime", f.format(new java.util.Date(video.get(0)[0] * 1000)));
        v.put("EndTime", f.format(new java.util.Date(video.get(0)[1] * 1000)));
        copy.getJSONObject("AlarmInfo").put("VideoInfo", v);
        return copy;
    }

    /** Alarms of the device (st_00_Uuid) and channel within the request's time range, newest first. */
    public static int SearchAlarmInfo(int user, byte[] request, int seq) {
        return search(user, request, seq, true);
    }

    /** Same search, paged by time: a range with no alarm answers success with zero records (arg3 = 0). */
    public static int SearchAlarmInfoByTime(int user, byte[] request, int seq) {
        return search(user, request, seq, false);
    }

    /** Days of the month starting at startTime (seconds) that hold alarms, as JSON (MPS_ALARM_MONTH). */
    public static int SearchAlarmByMoth(int user, String devId, int channel, String stream, int startTime, int seq) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(startTime * 1000L);
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        long from = c.getTimeInMillis() / 1000;
        c.add(java.util.Calendar.MONTH, 1);
        long to = c.getTimeInMillis() / 1000 - 1;
        String days = SdkState.alarmDays(devId, channel, from, to);
        if (days == null) {
            SdkState.post(user, EUIMSG.MPS_ALARM_MONTH, EFUN_ERROR.EE_DEV_NOT_EXIST, devId, null, seq);
        } else {
            SdkState.post(user, EUIMSG.MPS_ALARM_MONTH, 0, days, null, seq);
        }
        return 0;
    }

    /**
     * Downloads the picture of an alarm (its JSON as the search returned it) to path, scaled to
     * width x height (0: as taken). Answered MPS_DOWN_LOAD_FILE with arg1 0 and str = path.
     */
    public static int DownloadAlarmImage(int user, String devId, String path, String alarmJson, int width, int height, int seq) {
        boolean done = path != null && alarmJson != null
                && SdkState.writeAlarmPicture(devId, new java.io.File(path), width, height);
        SdkState.post(user, EUIMSG.MPS_DOWN_LOAD_FILE, done ? 0 : EFUN_ERROR.EE_DEV_NOT_EXIST, path, null, seq);
        return 0;
    }

    /** Time of the latest cloud video: the stand-in has no cloud plan. */
    public static int SearchAlarmLastTimeByType(int user, String devId, String stream, String type, int channel, int seq) {
        SdkState.post(user, EUIMSG.MPS_LAST_ALARM_TIME, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
        return 0;
    }

    /** Video clips of alarms are cloud videos: the stand-in has no cloud plan. */
    public static int BatchSearchVideoClipInfo(int user, String request, int seq) {
        SdkState.post(user, EUIMSG.MPS_CLIP_INFO, EFUN_ERROR.EE_NO_CLOUD_SERVICE, "", null, seq);
        return 0;
    }

    /**
     * Deletes alarm messages ("MSG") of the device: the ids given (separated by ';' or ','), all
     * when none given. Cloud videos ("VIDEO") need a cloud plan. Answered MPS_DELETE_MEDIA with
     * arg1 = number deleted.
     */
    public static int DeleteMediaFile(int user, String devId, String type, String ids, int seq) {
        if (!"MSG".equals(type)) {
            SdkState.post(user, EUIMSG.MPS_DELETE_MEDIA, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
            return 0;
        }
        int n = SdkState.deleteAlarms(devId, split(ids));
        SdkState.post(user, EUIMSG.MPS_DELETE_MEDIA, n < 0 ? EFUN_ERROR.EE_DEV_NOT_EXIST : n, devId, null, seq);
        return 0;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split("[;,]")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }
}
