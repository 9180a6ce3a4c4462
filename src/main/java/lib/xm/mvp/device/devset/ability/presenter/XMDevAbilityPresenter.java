/*
 * Asks the device for its SystemFunction configuration and turns the JSON reply into a flat list
 * of AbilityInfo entries, one per switch, which the view reads by position. getDevAbility sends
 * the request under this presenter's SDK id. onSdkResult later fills the list and tells the view
 * whether it worked. The list is the model that getModel returns.
 */
package lib.xm.mvp.device.devset.ability.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.xm.activity.device.devset.ability.data.AbilityInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.ui.mvp.base.BasePresenter;
import lib.xm.mvp.device.devset.ability.view.IDevAbilityView;

/**
 * Reads the device's abilities (its "SystemFunction" document: groups of named switches) and
 * keeps them as one AbilityInfo per switch, with its group as parent name.
 */
public class XMDevAbilityPresenter extends BasePresenter<List<AbilityInfo>> {

    public static final String CONFIG_NAME = "SystemFunction";

    public final IDevAbilityView view;
    public final List<AbilityInfo> abilities = new ArrayList<>();

    public XMDevAbilityPresenter(IDevAbilityView view) {
        this.view = view;
    }

    @Override
    public List<AbilityInfo> getModel() {
        return abilities;
    }

    public void getDevAbility() {
        FunSDK.DevGetConfigByJson(getUserId(), deviceId, CONFIG_NAME, 4096, -1, 8000, 0);
    }

    public AbilityInfo getAbilityInfo(int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        return position >= 0 && position < abilities.size() ? abilities.get(position) : null;
    }

    public int getAbilityCount() {
        return abilities.size();
    }

    @Override
    public void onSdkResult(Message msg, MsgContent msgContent) {
        // Other replies reaching this presenter, or a configuration of another name, are ignored
        // and do not reach the view.
        if (msg.what != EUIMSG.DEV_GET_CONFIG || !CONFIG_NAME.equals(msgContent.str)) {
            return;
        }
        if (msg.arg1 < 0 || msgContent.pData == null) {
            view.onUpdateView(false);
            return;
        }
        try {
            String text = new String(msgContent.pData, StandardCharsets.UTF_8).trim();
            // Everything from the first NUL character on is dropped before parsing, so a
            // terminated buffer parses as plain JSON.
            int end = text.indexOf('\0');
            JSONObject doc = JSON.parseObject(end >= 0 ? text.substring(0, end) : text);
            JSONObject groups = doc.getJSONObject(CONFIG_NAME);
            // Cleared only after the document has parsed, so a reply that cannot be parsed keeps
            // the previous list while the view is told of the failure.
            abilities.clear();
            if (groups != null) {
                for (Map.Entry<String, Object> group : groups.entrySet()) {
                    if (!(group.getValue() instanceof JSONObject)) {
                        continue;
                    }
                    for (Map.Entry<String, Object> item : ((JSONObject) group.getValue()).entrySet()) {
                        AbilityInfo info = new AbilityInfo();
                        info.setParentName(group.getKey());
                        info.setChildName(item.getKey());
                        // Only a JSON boolean true enables; e.g.
                        // {"AlarmFunction":{"MotionDetect":true,"X":1}} gives
                        // AlarmFunction/MotionDetect on and AlarmFunction/X off, while a group
                        // whose value is not an object adds nothing.
                        info.setEnable(Boolean.TRUE.equals(item.getValue()));
                        abilities.add(info);
                    }
                }
            }
            view.onUpdateView(true);
        } catch (Exception e) {
            e.printStackTrace();
            view.onUpdateView(false);
        }
    }
}
