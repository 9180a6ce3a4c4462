/*
 * Takes a shared device with one synchronous call to ShareService and stores the device's local
 * login only when that worked. The result code is mapped to a Reason, and an AddDevResult is
 * posted to the main looper. release stops the delivery of any result still queued.
 */
package app.main.device.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.FunSDK;
import com.lib.ShareService;

import app.main.device.share.model.AddDevResult;

/**
 * Adds a device another account shares through its share QR code: the share is taken with the
 * share service and the device's login kept on the phone. The result reaches the callback on the
 * main thread.
 */
public class AddDevPresenter {

    public enum Type {
        ADD_DEVICE_FROM_SHARED
    }

    public enum Reason {
        CAN_NOT_ADD_DEV_FOR_YOURSELF,
        DELETE_FROM_SHARED,
        FAILED
    }

    public interface Callback {
        void onAddDevResult(AddDevResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Callback callback;

    public AddDevPresenter(Context context, Callback callback) {
        this.callback = callback;
    }

    /** devId shared by the account fromUserId, with the login and permissions the QR code carries. */
    public void addDevice(String devId, String fromUserId, String loginName, String password, int devType,
                          String permissions) {
        // Runs on the caller's thread; only the delivery of the result moves to the main thread.
        int ret = ShareService.addFromQr(devId, fromUserId, permissions);
        if (ret == 0) {
            // A null or empty login name becomes "admin", and a null password is stored as an
            // empty one.
            FunSDK.DevSetLocalPwd(devId, loginName == null || loginName.isEmpty() ? "admin" : loginName,
                    password == null ? "" : password);
        }
        // Code 0 means success with no reason. Two known share codes get their own Reason, and
        // every other code is FAILED.
        Reason reason = ret == 0 ? null
                : ret == ShareService.ERR_OWN_DEVICE ? Reason.CAN_NOT_ADD_DEV_FOR_YOURSELF
                : ret == ShareService.ERR_SHARE_CANCELLED ? Reason.DELETE_FROM_SHARED
                : Reason.FAILED;
        final AddDevResult result = new AddDevResult(Type.ADD_DEVICE_FROM_SHARED, ret == 0, reason, devId);
        // The callback field is read when the post runs, so a release before then drops the
        // result.
        main.post(() -> {
            if (callback != null) {
                callback.onAddDevResult(result);
            }
        });
    }

    public void release() {
        callback = null;
        main.removeCallbacksAndMessages(null);
    }
}
