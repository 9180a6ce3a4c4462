/*
 * Calls the share service synchronously on the caller's thread and posts each result to the
 * listener on the main thread through one Handler. Answering a share updates the bean on success,
 * reports the outcome and then reloads the whole list. release detaches the listener and drops
 * posts that have not run yet.
 */
package app.core.share.device.presenter;

import android.os.Handler;
import android.os.Looper;

import com.lib.ShareService;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.bean.share.OtherShareDevUserBean;

import java.util.List;

import app.core.device.share.result.ShareAddResult;
import app.core.share.device.listener.ShareListener;

/**
 * The devices other accounts share with the signed-in user, from the share service: loads them,
 * accepts or refuses a share and takes a share from a share QR code. Answers reach the listener on
 * the main thread.
 */
public class ShareManager {

    /**
     * Every listener call goes through this handler, so release can cancel them all at once.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ShareListener listener;

    public ShareManager(ShareListener listener) {
        this.listener = listener;
    }

    /** Loads the shares and reports the list. */
    public void refreshList() {
        // Blocks the calling thread until the service answers; only the report is moved to the
        // main thread.
        final List<OtherShareDevUserBean> list = ShareService.sharesToMe();
        main.post(() -> {
            if (listener != null) {
                listener.onShareListLoaded(list);
            }
        });
    }

    public void acceptShare(OtherShareDevUserBean bean) {
        answer(bean, true);
    }

    public void rejectShare(OtherShareDevUserBean bean) {
        answer(bean, false);
    }

    private void answer(OtherShareDevUserBean bean, boolean accept) {
        if (bean == null) {
            return;
        }
        int ret = accept ? ShareService.accept(bean.getDevId()) : ShareService.reject(bean.getDevId());
        // The bean's state changes only when the service accepts the answer; on failure it keeps
        // its old state.
        if (ret == 0) {
            bean.setShareState(accept ? ShareService.ACCEPTED : ShareService.REFUSED);
        }
        final boolean ok = ret == 0;
        main.post(() -> {
            // Accepting reports through onShareStateChanged and refusing through
            // onShareWaitingChanged.
            if (listener != null && accept) {
                listener.onShareStateChanged(ok);
            } else if (listener != null) {
                listener.onShareWaitingChanged(ok);
            }
        });
        // The list is reloaded whether the answer succeeded or not, so a second onShareListLoaded
        // follows the result report.
        refreshList();
    }

    /** Takes the share a scanned share QR code offers. */
    public void applyQrCode(DevShareQrCodeInfo qrCode) {
        if (qrCode == null) {
            return;
        }
        int ret = ShareService.addFromQr(qrCode.getDevId(), qrCode.getUserId(), qrCode.getPermissions());
        // A null result means success. Example: ERR_OWN_DEVICE gives CAN_NOT_ADD_DEV_FOR_YOURSELF
        // with success false, and any unknown nonzero code gives FAILED.
        final ShareAddResult result = ret == 0 ? null
                : ret == ShareService.ERR_OWN_DEVICE ? ShareAddResult.CAN_NOT_ADD_DEV_FOR_YOURSELF
                : ret == ShareService.ERR_SHARE_CANCELLED ? ShareAddResult.DELETE_FROM_SHARED
                : ShareAddResult.FAILED;
        main.post(() -> {
            if (listener != null) {
                listener.onAddShareResult(result == null, result);
            }
        });
    }

    public void release() {
        listener = null;
        // Posts already queued are removed; a post that is running checks for the null listener.
        main.removeCallbacksAndMessages(null);
    }
}
