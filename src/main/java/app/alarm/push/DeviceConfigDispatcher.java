/*
 * Decides, per device serial, when to ask FunSDK for newer firmware, and turns a positive answer
 * into a confirm dialog that opens the device's about page. Two maps hold the state: parseConfig
 * fills versions from SystemInfo replies, and requestConfig records in checked the version each
 * device was asked at. requestConfig compares the two, so a device is asked again only when its
 * known version changed or onUpgradeComplete cleared it. The screen must pass the SDK's
 * CHECK_UPGRADE answer on to dispatchMessage.
 */
package app.alarm.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.main.DataCenter;

import java.util.HashMap;
import java.util.Map;

import app.base.BaseActivity;
import app.codec.ByteCodec;
import app.dialog.DialogHelper;

/**
 * Firmware upgrade prompt of the live views: once a device plays, requestConfig asks the SDK
 * whether it has newer firmware (answered to the screen as CHECK_UPGRADE), and dispatchMessage
 * offers the upgrade on a positive answer. A device is checked once per firmware version: the
 * version comes from the SystemInfo replies the screen passes to parseConfig, and an upgrade
 * finished on the device (onUpgradeComplete) lets it be checked again.
 */
public final class DeviceConfigDispatcher {
    /**
     * Eagerly built singleton, so a check made from one live view also counts for every other
     * screen.
     */
    private static final DeviceConfigDispatcher INSTANCE = new DeviceConfigDispatcher();

    /** Firmware version of each device as last reported by SystemInfo. */
    private final Map<String, String> versions = new HashMap<>();
    /** Version each device was last checked at (null version: checked before it was known). */
    private final Map<String, String> checked = new HashMap<>();

    private DeviceConfigDispatcher() {
    }

    public static DeviceConfigDispatcher getInstance() {
        return INSTANCE;
    }

    /** Keeps the firmware version of a SystemInfo reply (other config replies are left alone). */
    public synchronized void parseConfig(HandleConfigData<Object> configData, MsgContent content) {
        // Replies other than SystemInfo, or replies without a payload, leave versions untouched; a
        // null configData is replaced by a fresh parser.
        if (content == null || content.pData == null || !"SystemInfo".equals(content.str)) {
            return;
        }
        HandleConfigData<Object> data = configData != null ? configData : new HandleConfigData<>();
        // The payload is decoded as UTF-8 text, and a reply that does not parse as SystemInfoBean
        // is dropped. A missing serial is skipped because it is the map key, while a null software
        // version is still stored.
        if (data.getDataObj(ByteCodec.decodeUtf8Text(content.pData), SystemInfoBean.class)) {
            SystemInfoBean info = (SystemInfoBean) data.getObj();
            if (info != null && info.getSerialNo() != null) {
                versions.put(info.getSerialNo(), info.getSoftWareVersion());
            }
        }
    }

    /** Asks whether the screen's current device has newer firmware, unless asked at this version. */
    public synchronized void requestConfig(BaseActivity activity) {
        String devId = DataCenter.getInstance().getCurDevId();
        if (activity == null || devId == null || devId.isEmpty()) {
            return;
        }
        String version = versions.get(devId);
        // Skips only when an entry exists and equals the current version, nulls included. Example:
        // a first play before SystemInfo stores null and asks; SystemInfo then reports V1, so the
        // next play sees null against V1 and asks again; a third play sees V1 against V1 and
        // returns.
        if (checked.containsKey(devId) && java.util.Objects.equals(checked.get(devId), version)) {
            return;
        }
        // Recorded before the SDK call, so a second play while the answer is pending does not ask
        // twice.
        checked.put(devId, version);
        FunSDK.DevCheckUpgradeAllNet(activity.getFunSdkUserId(), devId, 0);
    }

    /** The answer of requestConfig: newer firmware (arg1 > 0) is offered to the user. */
    public void dispatchMessage(Activity activity, Message msg, MsgContent content) {
        // Every other message is ignored, so a screen may pass all its SDK results here.
        if (activity == null || activity.isFinishing() || msg.what != EUIMSG.CHECK_UPGRADE || msg.arg1 <= 0) {
            return;
        }
        // Falls back to the current device when the reply names none. The id is captured so the
        // confirm action selects that device even if the current one changed meanwhile.
        final String devId = content != null && content.str != null ? content.str : DataCenter.getInstance().getCurDevId();
        DialogHelper.showConfirmDialog(activity, FunSDK.TS("TR_Have_New_Firmware_Upgrade"), view -> {
            DataCenter.getInstance().setCurDevId(devId);
            activity.startActivity(new Intent(activity, com.sydevia.devset.DevAboutChannelSettingActivity.class));
        }, null);
    }

    /** Whether the device was already asked about newer firmware (its prompt may be showing). */
    public synchronized boolean contains(String devId) {
        return devId != null && checked.containsKey(devId);
    }

    /** The device finished an upgrade: it is checked again at its next play. */
    public synchronized void onUpgradeComplete(String devId) {
        if (devId != null) {
            // With checked gone, the next requestConfig asks whatever the version. Dropping
            // versions means that check is recorded against null, so a later SystemInfo version
            // triggers one more check.
            checked.remove(devId);
            versions.remove(devId);
        }
    }
}
