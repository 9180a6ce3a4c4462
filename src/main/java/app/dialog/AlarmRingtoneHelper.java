/*
 * Reads the device's NetWork.PMS document when the helper is built and keeps it in pms. show
 * offers the PushInterval choices as a single-choice dialog. Picking one writes the changed
 * document back to the device. OnFunSDKResult handles both replies. A successful read or write
 * sends the listener the interval's display text. A failed write triggers a fresh read, so the
 * shown value falls back to what the device holds.
 */
package app.dialog;

import android.app.AlertDialog;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

import app.base.BaseActivity;
import app.codec.ByteCodec;

/**
 * The shortest time between two alarm messages of a device (NetWork.PMS PushInterval, seconds):
 * read when created, chosen from a list, written to the device; the listener gets the text of
 * the interval the device holds.
 */
public class AlarmRingtoneHelper implements IFunSDKResult {

    public interface OnNameChangedListener {
        void onNameChanged(String name);
    }

    private static final String CONFIG = "NetWork.PMS";
    /**
     * Choices in seconds; 0 is shown as the translated "Close" text instead of a number.
     */
    private static final int[] INTERVALS = {0, 10, 30, 60, 180, 300};

    private final BaseActivity activity;
    private int userHandle;
    private JSONObject pms;
    private AlertDialog dialog;
    private OnNameChangedListener listener;

    public AlarmRingtoneHelper(BaseActivity activity) {
        this.activity = activity;
        // Registers this object as the receiver of SDK results; the returned handle tags every
        // request, so replies reach OnFunSDKResult.
        userHandle = FunSDK.GetId(userHandle, this);
        // The read starts at once, and show does nothing until its reply has filled pms.
        FunSDK.DevGetConfigByJson(userHandle, activity.getDevId(), CONFIG, 1024, -1, 8000, 0);
    }

    public void setOnNameChanged(OnNameChangedListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (pms == null) {
            return;
        }
        String[] names = new String[INTERVALS.length];
        // Stays -1 when the device's interval is not one of the choices (for example 45), so no
        // item is checked.
        int checked = -1;
        for (int i = 0; i < INTERVALS.length; i++) {
            names[i] = intervalText(INTERVALS[i]);
            if (INTERVALS[i] == pms.getIntValue("PushInterval")) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(FunSDK.TS("Alarm_Interval"))
                .setSingleChoiceItems(names, checked, (d, which) -> {
                    // pms is changed before the device answers. A failed write re-reads the
                    // device's value in OnFunSDKResult.
                    pms.put("PushInterval", INTERVALS[which]);
                    FunSDK.DevSetConfigByJson(userHandle, activity.getDevId(), CONFIG,
                            HandleConfigData.getSendData(CONFIG, "0x1", pms), -1, 8000, 0);
                    d.dismiss();
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static String intervalText(int seconds) {
        return seconds == 0 ? FunSDK.TS("Close") : seconds + FunSDK.TS("s");
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies for any other config name are ignored.
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG && msg.arg1 >= 0 && msgContent.pData != null) {
            JSONObject reply = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
            // The reply holds the document under the key named by its own Name field. An array
            // value is reduced to its first element, and anything that is not an object leaves pms
            // unchanged.
            Object value = reply == null ? null : reply.get(reply.getString("Name"));
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
                value = ((JSONArray) value).get(0);
            }
            if (value instanceof JSONObject) {
                pms = (JSONObject) value;
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG && msg.arg1 < 0) {
            // The device kept its interval: read it again.
            FunSDK.DevGetConfigByJson(userHandle, activity.getDevId(), CONFIG, 1024, -1, 8000, 0);
            // Returning here skips the listener; it fires when the re-read arrives.
            return 0;
        }
        // Reached after a successful read, and after a successful write with the value just
        // chosen.
        if (pms != null && listener != null && msg.arg1 >= 0) {
            listener.onNameChanged(intervalText(pms.getIntValue("PushInterval")));
        }
        return 0;
    }
}
