// Stand-in for the device SDK's data class HandleConfigData (builds and reads configuration JSON documents).
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * A configuration document is {"Name": name, name: value, "SessionID": id, "Ret": code}; the value
 * is an object or a list. Ret 100 means success; a negative Ret is an error.
 */
public class HandleConfigData<T> {

    public static final int RET_OK = 100;

    private T obj;

    /** name for index -1 (no channel), name.[index] otherwise. */
    public static String getFullName(String name, int index) {
        if (index == -1) {
            return name;
        }
        return name + ".[" + index + "]";
    }

    /** The document that sets name to obj, with the session id given. */
    public static String getSendData(String name, String sessionId, Object obj) {
        JSONObject json = new JSONObject(true);
        json.put("Name", name);
        json.put("SessionID", sessionId);
        json.put(name, obj instanceof String ? parseValue((String) obj) : JSON.toJSON(obj));
        return json.toJSONString();
    }

    /** The document that sets name to obj, with the default session id. */
    public static String getSendData(String name, Object obj) {
        return getSendData(name, "0x01", obj);
    }

    /** True when the reply's Ret reports success (100). */
    public static boolean getDataRet(String json) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            return o != null && o.containsKey("Ret") && o.getIntValue("Ret") == RET_OK;
        } catch (JSONException e) {
            return false;
        }
    }

    private static Object parseValue(String s) {
        String t = s.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            try {
                return JSON.parse(t);
            } catch (JSONException e) {
                return s;
            }
        }
        return s;
    }

    /**
     * Reads a reply; the value under its Name becomes getObj(): an object of cls, a List of cls
     * for an array, the string form for a scalar. False for an empty, unreadable or failed reply.
     */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> cls) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            if (o == null) {
                return false;
            }
            int ret = o.containsKey("Ret") ? o.getIntValue("Ret") : RET_OK;
            if (ret < 0) {
                obj = null;
                return false;
            }
            String name = o.getString("Name");
            if (name == null) {
                return ret == RET_OK;
            }
            Object value = o.get(name);
            if (value == null) {
                return false;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                array.removeIf(e -> e == null);
                if (!array.isEmpty() && array.get(0) instanceof JSONArray) {
                    array = (JSONArray) array.get(0);
                }
                obj = (T) array.toJavaList(cls);
            } else if (value instanceof JSONObject) {
                obj = (T) ((JSONObject) value).toJavaObject(cls);
            } else {
                obj = (T) String.valueOf(value);
            }
            return true;
        } catch (JSONException | ClassCastException e) {
            obj = null;
            return false;
        }
    }

    public T getObj() {
        return obj;
    }
}
