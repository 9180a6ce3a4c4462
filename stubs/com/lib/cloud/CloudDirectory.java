// Stand-in for the device SDK (com.lib.cloud): cloud recordings. A device has no cloud video
// service (unpaid), so a search answers EE_NO_CLOUD_SERVICE, unless the vendor server stand-in
// (standin.server.LocalVendorServer, at the vendor.server.url setting) was given one for it by a
// test's own call; then the cloud holds what the device stand-in recorded.
package com.lib.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.SdkState;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudDirectory {

    private static int thumbnailQueue;

    /**
     * Whether devId's cloud video service is in force: the vendor server's capabilities for it
     * (api/caps, "xmc.css.vid.support" and "xmc.css.vid.normal"); no server, no service.
     */
    public static boolean hasVideoService(String devId) {
        String base = System.getProperty("vendor.server.url");
        if (base == null || devId == null) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "api/caps").openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            JSONObject ask = new JSONObject();
            ask.put("ver", "1.0");
            ask.put("sn", devId);
            ask.put("caps", Collections.singletonList("xmc.css.vid"));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(ask.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject caps = JSON.parseObject(text).getJSONObject("caps");
            return caps != null && caps.getBooleanValue("xmc.css.vid.support") && caps.getBooleanValue("xmc.css.vid.normal");
        } catch (Exception e) {
            return false;
        }
    }

    /** The device's recordings of channel in [from, to]; "Short": only those an alarm started. Null without service or device. */
    private static List<long[]> cloudRecords(String devId, int channel, String stream, long from, long to) {
        List<long[]> all = hasVideoService(devId) ? SdkState.videoRecords(devId, channel, from, to) : null;
        if (all == null || !"Short".equals(stream)) {
            return all;
        }
        List<long[]> alarmed = new ArrayList<>();
        for (long[] r : all) {
            List<JSONObject> alarms = SdkState.alarms(devId, channel, r[0], r[0]);
            if (alarms != null && !alarms.isEmpty()) {
                alarmed.add(r);
            }
        }
        return alarmed;
    }

    /**
     * Whether record r is of one of the record file types asked: 7 and 17 are regular recordings,
     * the other types those an alarm started, and 67108863 (every type) or none asks all.
     */
    private static boolean ofTypes(String devId, int channel, long[] r, int[] types) {
        if (types == null || types.length == 0) {
            return true;
        }
        List<JSONObject> alarms = SdkState.alarms(devId, channel, r[0], r[0]);
        boolean alarmed = alarms != null && !alarms.isEmpty();
        for (int type : types) {
            if (type == 67108863 || (type == 7 || type == 17) != alarmed) {
                return true;
            }
        }
        return false;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    /** Month search of a device's cloud recordings (answered CLOUD_MONTH, seq as given). */
    public static int SearchMediaByMoth(int user, String devId, int channel, String stream, int startTime, int seq) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime * 1000L);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        long from = c.getTimeInMillis() / 1000;
        c.add(Calendar.MONTH, 1);
        List<long[]> found = cloudRecords(devId, channel, stream, from, c.getTimeInMillis() / 1000 - 1);
        if (found == null) {
            SdkState.post(user, EUIMSG.CLOUD_MONTH, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
            return 0;
        }
        // The days with recordings, {"Dates":[{"Time":"yyyy-MM-dd HH:mm:ss"}]}, newest first.
        List<String> days = new ArrayList<>();
        JSONArray dates = new JSONArray();
        for (int i = found.size() - 1; i >= 0; i--) {
            String time = format(Math.max(from, found.get(i)[0]));
            if (!days.contains(time.substring(0, 10))) {
                days.add(time.substring(0, 10));
                JSONObject date = new JSONObject();
                date.put("Time", time);
                dates.add(date);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("Dates", dates);
        SdkState.post(user, EUIMSG.CLOUD_MONTH, 0, answer.toJSONString(), null, seq);
        return 0;
    }

    /**
     * Search of a device's cloud recordings of the record file types given (none: all) between two
     * times (seconds; answered CLOUD_FILES, str {"Files":[{"StartTime":"yyyy-MM-dd HH:mm:ss","EndTime":...}]}):
     * without service EE_NO_CLOUD_SERVICE.
     */
    public static int SearchMediaByTime(int user, String devId, int channel, String stream, int startTime,
                                        int endTime, int seq, int... types) {
        List<long[]> found = cloudRecords(devId, channel, stream, startTime, endTime);
        if (found == null) {
            SdkState.post(user, EUIMSG.CLOUD_FILES, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
            return 0;
        }
        JSONArray files = new JSONArray();
        for (long[] r : found) {
            if (!ofTypes(devId, channel, r, types)) {
                continue;
            }
            JSONObject file = new JSONObject();
            file.put("StartTime", format(r[0]));
            file.put("EndTime", format(r[1]));
            files.add(file);
        }
        JSONObject answer = new JSONObject();
        answer.put("Files", files);
        SdkState.post(user, EUIMSG.CLOUD_FILES, 0, answer.toJSONString(), null, seq);
        return 0;
    }

    /**
     * Download of a device's cloud recording between two times (seconds) to path (answered
     * DOWNLOAD_DONE, arg1 0 or the error): without service EE_NO_CLOUD_SERVICE.
     */
    public static int DownloadMediaByTime(int user, String devId, int channel, int startTime, int endTime,
                                          String path, int seq) {
        if (!hasVideoService(devId)) {
            SdkState.post(user, EUIMSG.DOWNLOAD_DONE, EFUN_ERROR.EE_NO_CLOUD_SERVICE, path, null, seq);
            return 0;
        }
        boolean ok = path != null && SdkState.writeRecord(devId, channel, new File(path), startTime, endTime);
        if (ok) {
            SdkState.post(user, EUIMSG.DOWNLOAD_PROGRESS, 100, path, null, seq);
        }
        SdkState.post(user, EUIMSG.DOWNLOAD_DONE, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, path, null, seq);
        return 0;
    }

    /** How many cloud thumbnails download at once. */
    public static void SetDownloadThumbnailMaxQueue(int size) {
        thumbnailQueue = Math.max(1, size);
    }
}
