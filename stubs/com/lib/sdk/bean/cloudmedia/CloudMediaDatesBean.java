// Stand-in for the device SDK's data class CloudMediaDatesBean (the days that have cloud recordings).
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reply is a list of dates, as a JSON array or the first array inside a JSON object; each
 * entry is a time text ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") or an object holding it under "Time".
 */
public class CloudMediaDatesBean {

    /** The days of the reply, keyed "yyyyMMdd". */
    public HashMap<Object, Boolean> parseJson(String json) {
        HashMap<Object, Boolean> days = new HashMap<>();
        for (CloudDate date : parseJsonV2(json)) {
            String t = date.getTime();
            if (t != null && t.length() >= 10) {
                days.put(t.substring(0, 4) + t.substring(5, 7) + t.substring(8, 10), true);
            }
        }
        return days;
    }

    /** The dates of the reply in reply order; empty when it is unreadable. */
    public List<CloudDate> parseJsonV2(String json) {
        List<CloudDate> dates = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return dates;
        }
        try {
            Object root = JSON.parse(json);
            JSONArray array = findArray(root);
            if (array == null) {
                return dates;
            }
            for (Object item : array) {
                String time = null;
                if (item instanceof JSONObject) {
                    time = ((JSONObject) item).getString("Time");
                } else if (item != null) {
                    time = item.toString();
                }
                if (time != null && !time.isEmpty()) {
                    dates.add(new CloudDate(time));
                }
            }
        } catch (JSONException e) {
            dates.clear();
        }
        return dates;
    }

    private static JSONArray findArray(Object node) {
        if (node instanceof JSONArray) {
            return (JSONArray) node;
        }
        if (node instanceof JSONObject) {
            for (Object value : ((JSONObject) node).values()) {
                JSONArray found = findArray(value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One day with cloud recordings. */
    public static class CloudDate {

        private final String time;

        public CloudDate(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }
    }
}
