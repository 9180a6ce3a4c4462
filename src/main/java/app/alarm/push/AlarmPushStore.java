/*
 * Stores alarm-push link records per device id as one JSON array in shared preferences. Every
 * public method reads the whole array into an insertion-ordered map, applies its change and writes
 * the whole array back. The methods are synchronized on the single instance, so two changes cannot
 * interleave between a read and a write. A null context or id makes reads return null or empty and
 * makes writes do nothing.
 */
package app.alarm.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.xm.device.idr.entity.AlarmPushLinkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.util.SharedPrefsHelper;

/**
 * Keeps, per device, how it was linked for alarm push (AlarmPushLinkInfo): in the app's
 * preferences as one JSON list, so links and failed unlinks survive a restart.
 */
public final class AlarmPushStore {

    private static final String KEY = "alarm_push_link_infos";
    private static AlarmPushStore instance;

    public static synchronized AlarmPushStore getInstance() {
        if (instance == null) {
            instance = new AlarmPushStore();
        }
        return instance;
    }

    private AlarmPushStore() {
    }

    private Map<String, AlarmPushLinkInfo> read(Context context) {
        // LinkedHashMap keeps the stored order, so a rewrite does not reorder devices. A devId
        // that appears twice keeps its first position but takes the later entry's value.
        Map<String, AlarmPushLinkInfo> map = new LinkedHashMap<>();
        String json = SharedPrefsHelper.getInstance(context).getString(KEY, "");
        if (json != null && !json.isEmpty()) {
            for (AlarmPushLinkInfo info : JSON.parseArray(json, AlarmPushLinkInfo.class)) {
                // Entries without a devId are skipped, and they disappear from storage at the next
                // write.
                if (info != null && info.getDevId() != null) {
                    map.put(info.getDevId(), info);
                }
            }
        }
        return map;
    }

    private void write(Context context, Map<String, AlarmPushLinkInfo> map) {
        SharedPrefsHelper.getInstance(context).putString(KEY, JSON.toJSONString(new ArrayList<>(map.values())));
    }

    public synchronized AlarmPushLinkInfo getLinkInfo(Context context, String devId) {
        return context == null || devId == null ? null : read(context).get(devId);
    }

    public synchronized List<AlarmPushLinkInfo> getAllLinkInfos(Context context) {
        // A new list each call, so callers cannot change the store through it.
        return context == null ? new ArrayList<>() : new ArrayList<>(read(context).values());
    }

    public synchronized void saveLinkInfo(Context context, AlarmPushLinkInfo linkInfo) {
        if (context == null || linkInfo == null || linkInfo.getDevId() == null) {
            return;
        }
        Map<String, AlarmPushLinkInfo> map = read(context);
        // Replaces any earlier record for the same device.
        map.put(linkInfo.getDevId(), linkInfo);
        write(context, map);
    }

    public synchronized void saveLinkInfos(Context context, List<AlarmPushLinkInfo> linkInfos) {
        if (context == null || linkInfos == null) {
            return;
        }
        Map<String, AlarmPushLinkInfo> map = read(context);
        for (AlarmPushLinkInfo info : linkInfos) {
            if (info != null && info.getDevId() != null) {
                map.put(info.getDevId(), info);
            }
        }
        write(context, map);
    }

    public synchronized void deleteLinkInfo(Context context, String devId) {
        if (context == null || devId == null) {
            return;
        }
        Map<String, AlarmPushLinkInfo> map = read(context);
        // Preferences are written only when something was removed.
        if (map.remove(devId) != null) {
            write(context, map);
        }
    }

    public synchronized void deleteLinkInfos(Context context, List<String> devIds) {
        if (context == null || devIds == null) {
            return;
        }
        Map<String, AlarmPushLinkInfo> map = read(context);
        for (String devId : devIds) {
            map.remove(devId);
        }
        // Written even when none of the ids were stored.
        write(context, map);
    }
}
