// Stand-in for the device SDK's data class ChannelSystemFunction (the per-channel abilities document).
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * The document holds, under its name, one array per ability with an entry per channel:
 * {"Name":"ChannelSystemFunction","ChannelSystemFunction":{"SupportSetVolume":[1,0],...}}.
 */
public class ChannelSystemFunction {

    private JSONObject abilities = new JSONObject();

    /** Reads the reply; false when it is empty, unreadable or reports an error. */
    public boolean parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            if (o == null || (o.containsKey("Ret") && o.getIntValue("Ret") < 0)) {
                return false;
            }
            String name = o.containsKey("Name") ? o.getString("Name") : "ChannelSystemFunction";
            JSONObject value = o.getJSONObject(name);
            if (value == null) {
                return false;
            }
            abilities = value;
            return true;
        } catch (JSONException | ClassCastException e) {
            return false;
        }
    }

    /** The SupportSetVolume entry of each channel (1 = supported), or null when absent. */
    public int[] getSupportSetVolume() {
        return getChannelValues("SupportSetVolume");
    }

    /** True when the named ability's entry for the channel is 1 (or true). */
    public boolean isSupport(String ability, int channel) {
        int[] values = getChannelValues(ability);
        return values != null && channel >= 0 && channel < values.length && values[channel] == 1;
    }

    private int[] getChannelValues(String ability) {
        Object value = abilities.get(ability);
        if (!(value instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) value;
        int[] values = new int[array.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = array.get(i);
            values[i] = v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : array.getIntValue(i);
        }
        return values;
    }
}
