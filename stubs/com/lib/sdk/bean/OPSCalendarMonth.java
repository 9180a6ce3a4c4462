// Stand-in for the device SDK's data class OPSCalendarMonth (the OPSCalendar month query and its reply).
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * Asks which days of a month hold records. The reply's Mask has bit (day - 1) set for each such
 * day; those days are added to the record map under "yyyyMMdd" keys.
 */
public class OPSCalendarMonth {

    private static final String NAME = "OPSCalendar";

    private String event;
    private String fileType;
    private String rev;
    private int year;
    private int month;
    private int mask;
    private final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** The month, 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /** The day mask of the last reply read. */
    public int getMask() {
        return mask;
    }

    /** Days with records of every month read so far, keyed "yyyyMMdd". */
    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    /** Replaces the days with records by those of map; the map from getRecordMap stays the same object. */
    public void setRecordMap(HashMap<Object, Boolean> map) {
        recordMap.clear();
        if (map != null) {
            recordMap.putAll(map);
        }
    }

    /** The request for the month set. */
    public String getSendMsg() {
        JSONObject body = new JSONObject(true);
        body.put("Event", event);
        body.put("FileType", fileType);
        body.put("Month", month);
        body.put("Year", year);
        body.put("Rev", rev);
        JSONObject json = new JSONObject(true);
        json.put("Name", NAME);
        json.put(NAME, body);
        return json.toJSONString();
    }

    /** Reads the reply for the month set; false when it is empty, unreadable or an error. */
    public boolean parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            if (o == null || (o.containsKey("Ret") && o.getIntValue("Ret") < 0)) {
                return false;
            }
            JSONObject body = o.getJSONObject(o.containsKey("Name") ? o.getString("Name") : NAME);
            if (body == null) {
                return false;
            }
            mask = (int) parseMask(body.get("Mask"));
            for (int day = 1; day <= 31; day++) {
                if ((mask & (1 << (day - 1))) != 0) {
                    recordMap.put(String.format("%04d%02d%02d", year, month, day), true);
                }
            }
            return true;
        } catch (JSONException | ClassCastException | NumberFormatException e) {
            return false;
        }
    }

    private static long parseMask(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            return Long.parseLong(s.substring(2), 16);
        }
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }
}
