// Stand-in for the device SDK's data class SquareVideoJsonParse (reads a video square reply).
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SquareVideoJsonParse {

    /** The video described by the reply (itself or its "data" object); null when unreadable. */
    public static SquareVideo getLiveVideoInfo(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            if (o == null) {
                return null;
            }
            JSONObject data = o.getJSONObject("data");
            return (data != null ? data : o).toJavaObject(SquareVideo.class);
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }
}
