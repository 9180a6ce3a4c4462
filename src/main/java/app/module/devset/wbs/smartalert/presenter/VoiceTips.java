/*
 * Reads a device's offered alarm sounds from a parsed JSON document into VoiceTipBean objects, and
 * finds the display text for a sound number.
 */
package app.module.devset.wbs.smartalert.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.VoiceTipBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm sounds a device offers (its Ability.VoiceTipType document: {"VoiceTip": [{VoiceEnum,
 * VoiceText}]}).
 */
final class VoiceTips {
    static final String CONFIG = "Ability.VoiceTipType";

    private VoiceTips() {
    }

    /**
     * Returns an empty list, never null, when the value is not a JSON object or has no VoiceTip
     * array. A missing VoiceEnum reads as 0.
     */
    static List<VoiceTipBean> parse(Object value) {
        List<VoiceTipBean> tips = new ArrayList<>();
        JSONArray array = value instanceof JSONObject ? ((JSONObject) value).getJSONArray("VoiceTip") : null;
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            VoiceTipBean tip = new VoiceTipBean();
            tip.setVoiceEnum(o.getIntValue("VoiceEnum"));
            tip.setVoiceText(o.getString("VoiceText"));
            tips.add(tip);
        }
        return tips;
    }

    /**
     * Returns the text of the first tip with a matching number, so duplicates resolve to the
     * earlier one. Returns null when no tip matches, and callers pass that null on to the view.
     */
    static String name(List<VoiceTipBean> tips, int voiceEnum) {
        for (VoiceTipBean tip : tips) {
            if (tip.getVoiceEnum() == voiceEnum) {
                return tip.getVoiceText();
            }
        }
        return null;
    }
}
