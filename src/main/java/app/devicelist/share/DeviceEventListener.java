/*
 * Turns one channel-name request into a ready or failed report. open sends DevGetChnName under an
 * SDK id, and OnFunSDKResult handles the CHANNEL_NAMES answer. The id is given up after every
 * answer, so the next open gets a new one. On success the channels are stored before the callback
 * hears of it.
 */
package app.devicelist.share;

import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.main.DataCenter;

import app.base.util.SharedPrefsHelper;
import app.dialog.DialogHelper;
import app.codec.ByteCodec;

/**
 * Opens a device before a screen needs its data: asks the device for its channels (which also
 * logs in to it), stores them in the device's entry of DataCenter and their count in the
 * settings ("device_chn_count"), and reports to the callback whether the device is ready; a refused
 * password is asked for first. While it waits, the callback is told to show its waiting sign.
 */
public class DeviceEventListener implements IFunSDKResult {

    public interface Callback {
        /** ready false: error holds the SDK's error code. */
        void onDeviceReady(String devId, boolean ready, int error);

        Context getContext();

        void showWaiting(boolean waiting);
    }

    private final Callback callback;
    /**
     * The SDK id for the request in flight: 0 when there is none, and set back to 0 after each
     * answer and by release.
     */
    private int userId;
    private boolean showWaiting;

    public DeviceEventListener(Callback callback) {
        this.callback = callback;
    }

    /** Opens devId; with showWaiting the callback shows its waiting sign until the answer. */
    /** Whether the next open shows the wait dialog while the device answers. */
    public void setShowLoading(boolean showWaiting) {
        this.showWaiting = showWaiting;
    }

    public void open(String devId, boolean showWaiting) {
        this.showWaiting = showWaiting;
        // An open while a request is in flight reuses its id rather than asking for another.
        if (userId == 0) {
            userId = FunSDK.GetId(userId, this);
        }
        if (showWaiting) {
            callback.showWaiting(true);
        }
        FunSDK.DevGetChnName(userId, devId, "", "", 0);
    }

    /** Stops waiting for an answer: a later answer is no longer reported. */
    public void release() {
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != EUIMSG.CHANNEL_NAMES) {
            return 0;
        }
        if (showWaiting) {
            callback.showWaiting(false);
        }
        String devId = ex == null ? null : ex.str;
        if (msg.arg1 >= 0 && ex != null && ex.pData != null) {
            SDK_ChannelNameConfigAll channels = new SDK_ChannelNameConfigAll();
            ByteCodec.unpack(channels, ex.pData);
            // The count is taken from arg3 rather than from the unpacked data; the same arg3 is
            // saved under "device_chn_count" followed by the device id.
            channels.nChnCount = ex.arg3;
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
            if (info != null) {
                info.setChannel(channels);
            }
            SharedPrefsHelper.getInstance(callback.getContext()).putInt("device_chn_count" + devId, ex.arg3);
            callback.onDeviceReady(devId, true, 0);
        } else if (msg.arg1 == -11301 || msg.arg1 == -11318) {
            // The device refused the password: it is asked for, and the device opened again with it.
            String refused = devId;
            // The callback hears nothing for this answer. The dialog's confirm reopens the device,
            // reading showWaiting at the time it runs, and that open's answer is the one reported.
            DialogHelper.showPasswordDialog(callback.getContext(), DataCenter.getInstance().findDeviceInfo(devId), 0,
                    FunSDK.TS("input_device_psd"), 2, true, index -> open(refused, showWaiting), Boolean.TRUE);
        } else {
            // This branch is also reached when arg1 is 0 or more but no data came; error is then
            // that non-negative arg1, and devId may be null.
            callback.onDeviceReady(devId, false, msg.arg1);
        }
        // The id is given up on every answer, including the password case.
        FunSDK.UnRegUser(userId);
        userId = 0;
        return 0;
    }
}
