// Stand-in for the device SDK (com.lib): searches over the records and alarms a stand-in device
// holds (SdkState.Device), by the time range asked.
package com.lib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class Records {

    private Records() {
    }

    /** Records of channel (any channel when below 0) of kind type (any when null) within [from, to]. */
    static List<SdkState.Record> find(SdkState.Device d, int channel, long from, long to, String type) {
        List<SdkState.Record> out = new ArrayList<>();
        synchronized (d.records) {
            for (SdkState.Record r : d.records) {
                if ((channel < 0 || r.channel == channel) && (type == null || type.equals(r.type))
                        && r.end >= from && r.start <= to) {
                    out.add(r);
                }
            }
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    /** Alarms of channel (any when below 0) whose start time is within [from, to], newest first. */
    static List<JSONObject> alarms(SdkState.Device d, int channel, long from, long to) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (d.alarms) {
            for (JSONObject a : d.alarms) {
                JSONObject info = a.getJSONObject("AlarmInfo");
                long t = SdkState.parseTime(info.getString("StartTime"));
                if ((channel < 0 || info.getIntValue("Channel") == channel) && t >= from && t <= to) {
                    out.add(a);
                }
            }
        }
        out.sort((a, b) -> b.getJSONObject("AlarmInfo").getString("StartTime")
                .compareTo(a.getJSONObject("AlarmInfo").getString("StartTime")));
        return out;
    }

    /** Bit (day - 1) set for each day of the month that holds a record. */
    static int dayMask(List<Long> starts, int year, int month) {
        int mask = 0;
        Calendar c = Calendar.getInstance();
        for (long s : starts) {
            c.setTimeInMillis(s * 1000);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                mask |= 1 << (c.get(Calendar.DAY_OF_MONTH) - 1);
            }
        }
        return mask;
    }

    /** Answer to OPSCalendar: the month asked and the mask of its days with records. */
    static JSONObject calendar(SdkState.Device d, String request) {
        JSONObject o = JSON.parseObject(request);
        JSONObject body = o.containsKey("OPSCalendar") ? o.getJSONObject("OPSCalendar") : o;
        int year = body.getIntValue("Year");
        int month = body.getIntValue("Month");
        long from = SdkState.toSeconds(year, month, 1, 0, 0, 0);
        long to = SdkState.toSeconds(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1, 1, 0, 0, 0) - 1;
        List<Long> starts = new ArrayList<>();
        for (SdkState.Record r : find(d, -1, from, to, null)) {
            starts.add(r.start);
        }
        JSONObject out = new JSONObject(true);
        out.put("Year", year);
        out.put("Month", month);
        out.put("Mask", dayMask(starts, year, month));
        return out;
    }

    /** Days ("yyyy-MM-dd") of [from, to] with alarms, as {"Dates":[{"Time":"yyyy-MM-dd HH:mm:ss"}...]} newest first. */
    static String alarmDays(SdkState.Device d, int channel, long from, long to) {
        List<String> seen = new ArrayList<>();
        com.alibaba.fastjson.JSONArray dates = new com.alibaba.fastjson.JSONArray();
        for (JSONObject a : alarms(d, channel, from, to)) {
            String time = a.getJSONObject("AlarmInfo").getString("StartTime");
            String day = time.substring(0, 10);
            if (!seen.contains(day)) {
                seen.add(day);
                JSONObject e = new JSONObject(true);
                e.put("Time", time);
                dates.add(e);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("Dates", dates);
        return out.toJSONString();
    }
}
