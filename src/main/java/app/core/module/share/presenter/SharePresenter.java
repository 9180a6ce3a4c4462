/*
 * Presenter for sharing one device. Each operation calls ShareService directly on the caller's
 * thread, then posts the result to the view through a main-thread handler. The share, cancel, list
 * and QR steps read the devId and permissions set through the setters. loadSharedUsers also makes
 * the QR code the first time it succeeds. release clears the view and drops pending posts, so no
 * result reaches a closed screen.
 */
package app.core.module.share.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.ShareService;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.bean.share.MyShareUserInfoBean;
import com.lib.sdk.bean.share.SearchUserInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;

import java.util.List;

import app.base.BaseActivity;
import app.core.module.share.view.ShareView;

/**
 * Shares one device of the signed-in account: finds accounts, shares with one, lists and cancels
 * the shares, and makes the share QR code. Talks to the share service; answers reach the view on
 * the main thread.
 */
public class SharePresenter {

    /** Address the share QR code carries; the device list's scan reads its "shareInfo" parameter. */
    private static final String QR_URL = "https://d.vendor.example/CSee?shareInfo=";
    private static final int QR_SIZE = 600;

    private final Handler main = new Handler(Looper.getMainLooper());
    private ShareView view;
    private String devId;
    private String permissions;
    /**
     * Set on the main thread once the QR code has been delivered; later loads then skip making it.
     */
    private boolean qrMade;

    public SharePresenter(ShareView view) {
        this.view = view;
    }

    public void attachView(ShareView view) {
        this.view = view;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void searchUsers(String text) {
        final List<SearchUserInfoBean> found = ShareService.searchUsers(text);
        main.post(() -> {
            if (view != null) {
                view.onSearchResult(found);
            }
        });
    }

    public void shareToUser(SearchUserInfoBean user) {
        // Succeeds only when share returns 0; a null user gives false without calling the service.
        final boolean ok = user != null && ShareService.share(devId, user.getUserId(), permissions) == 0;
        main.post(() -> {
            if (view != null) {
                view.onShareResult(ok);
            }
        });
    }

    public void cancelShare(MyShareUserInfoBean user) {
        // Succeeds only when cancelShare returns 0; a null user gives false without calling the
        // service.
        final boolean ok = user != null && ShareService.cancelShare(devId, user.getUserId()) == 0;
        main.post(() -> {
            if (view != null) {
                view.onCancelShareResult(ok);
            }
        });
    }

    /** The accounts the device is shared with; the first time also the share QR code. */
    public void loadSharedUsers() {
        final List<MyShareUserInfoBean> users = ShareService.sharedUsers(devId);
        // The code is made on the calling thread before posting; it is null when already
        // delivered.
        final Bitmap qr = qrMade ? null : makeQrCode(devId, permissions);
        main.post(() -> {
            if (view == null) {
                return;
            }
            view.onSharedUsersLoaded(users);
            // Checked again on the main thread. If release ran first, the post never runs and
            // qrMade stays false, so the next load makes the code again.
            if (!qrMade) {
                qrMade = true;
                view.onQrBitmapLoaded(qr);
            }
        });
    }

    /** The share QR code of devId (of the signed-in account) with the permissions granted; null if it cannot be made. */
    public static Bitmap makeQrCode(String devId, String permissions) {
        if (devId == null) {
            return null;
        }
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        DevShareQrCodeInfo qr = new DevShareQrCodeInfo();
        qr.setDevId(devId);
        // Type 0 is used when DataCenter does not know the device.
        qr.setDevType(info == null ? 0 : info.st_7_nType);
        qr.setUserId(FunSDK.GetFunStrAttr(12));
        qr.setLoginName(FunSDK.DevGetLocalUserName(devId));
        // The payload includes the device's local login name and password from the SDK.
        qr.setPwd(FunSDK.DevGetLocalPwd(devId));
        qr.setPermissions(permissions);
        // The share time is in seconds since the epoch.
        qr.setShareTimes(System.currentTimeMillis() / 1000);
        try {
            // The JSON payload goes through EncGeneralDevInfo and is appended to QR_URL; any
            // exception while encoding gives null.
            return BaseActivity.encodeQrCode(QR_URL + FunSDK.EncGeneralDevInfo(JSON.toJSONString(qr)), QR_SIZE, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void release() {
        view = null;
        // Removes queued results, so none reaches the view after release.
        main.removeCallbacksAndMessages(null);
    }
}
