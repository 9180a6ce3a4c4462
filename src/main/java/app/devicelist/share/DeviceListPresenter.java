/*
 * Keeps the device list shown to the user in step with FunSDK: it asks for the account's device
 * list, merges it into the DataCenter list, then queries the online state of all devices in one
 * call and counts the replies down to finish the refresh. Every reply reaches OnFunSDKResult
 * through the handle registered in the constructor. Replies are told apart by message type and by
 * seq: 0 for a bulk state query, CMD_QUERY_AUTH for one device, 100 for addDevice, 4096 and up for
 * cached re-adds, and the serial's hash code for deletes. When the new share feature is on and the
 * user is logged in, a ShareManager loads devices shared by other accounts into DataCenter before
 * the state refresh runs. Results go out through DeviceListCallback.onListChanged codes,
 * ShareCallback and EventBus MessageEvents, and release must be called to unregister the SDK
 * handle.
 */
package app.devicelist.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.playback.CloudPlayBackActivity;
import com.sydevia.activity.playback.CloudPlayBackPortraitActivity;
import com.sydevia.data.MessageEvent;

import app.misc.ActionLog;
import app.core.util.CacheStore;
import app.misc.DeviceTypeUtil;
import app.misc.FeatureFlags;
import app.misc.FishEyeFrameCache;
import app.core.util.PermissionDialog;
import app.dialog.DialogHelper;
import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceCallback;
import app.core.device.ShareNotifier;
import app.core.device.status.OnlineStatusChecker;
import app.core.device.share.result.ShareAddResult;
import app.core.manager.channel.ChannelInfoManager;
import app.core.callback.ShareCallback;
import app.core.config.manager.DoorLockManager;
import app.module.device.devconfig.ConfigCallback;
import app.core.share.device.presenter.ShareManager;
import app.core.share.device.listener.ShareListener;
import app.core.link.remote.task.UnlinkTask;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;
import app.sdk.device.manager.cache.CacheUtils;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives FunSDK replies, DeviceCallback settings changes and OnlineStatusChecker results;
 * onCountChanged and onFirmwareInfo are empty, so count and firmware updates are ignored here.
 */
public class DeviceListPresenter
        implements IFunSDKResult,
        DeviceCallback,
        OnlineStatusChecker.StatusListener {

    /**
     * What value of the handler's refresh message; each sender removes any queued copy first, so a
     * burst of state replies collapses into one refresh.
     */
    private static final int MSG_REFRESH_LIST   = 0x100;
    /**
     * A pull refresh within this many milliseconds of the last bulk state query only shows a "too
     * often" toast; lastRefreshTime starts at 0, so the first pull always passes.
     */
    private static final int REFRESH_INTERVAL_MS = 5000;
    // seq used for single-device state queries
    private static final int CMD_QUERY_AUTH      = Integer.MAX_VALUE;

    /**
     * Used as the Context for dialogs, toasts, preferences and caches, and to start the cloud
     * playback screens.
     */
    private Activity activity;

    /**
     * Handle returned by FunSDK.RegUser; every request passes it so the reply comes back to
     * OnFunSDKResult, and release hands it back with UnRegUser.
     */
    private int sdkHandle;

    /**
     * Null unless the SUPPORT_NEW_SHARE flag was on and the user was logged in at construction;
     * most share methods return early when it is null, and refreshes then skip the share list.
     */
    private ShareManager shareManager;

    /**
     * Taken from DataCenter at construction and by reloadDeviceList, and replaced by the result of
     * mergeDeviceInfos; every position argument of the public methods indexes this list.
     */
    private List<SDBDeviceInfo> deviceList;
    /**
     * Set by addDevice and read when the seq 100 reply arrives, so a second addDevice before that
     * reply replaces the device the first reply is applied to.
     */
    private SDBDeviceInfo selectedDevice;
    /**
     * -1 means nothing is pending; applyPendingDevice acts only on a value of zero or more and
     * sets it back to -1.
     */
    private int pendingPosition = -1;
    private SDBDeviceInfo pendingDevice;
    /**
     * Bulk state replies still expected. It is set to the number of non-null devices and lowered
     * by each DEV_STATE reply whose seq is not CMD_QUERY_AUTH. For a list [A, null, B] it starts
     * at 2, and the second reply brings it to 0 and ends the refresh.
     */
    private AtomicInteger pendingQueryCount;

    /**
     * Kept by updateQrCode so onAddShareResult can build the shared device entry from the same QR
     * data.
     */
    private DevShareQrCodeInfo qrCodeInfo;
    /**
     * True from the start of a bulk state query until finishRefresh; a pull refresh while it is
     * true only stops the spinner.
     */
    private boolean refreshing;
    private long lastRefreshTime = 0;

    /**
     * SystemFunctionBean per device id, filled only when checkDoorLockSupport had to fetch it from
     * DoorLockManager; later calls for that id read it from here.
     */
    private Map<String, SystemFunctionBean> systemFunctionCache = new HashMap();

    private DeviceListCallback listener;
    private app.core.listener.OnDeviceOperationListener operationListener;
    /**
     * Gets onDeviceEvent for devices of a supported cache type and onRefresh from the handler on
     * each refresh message.
     */
    private ShareCallback callback;

    private OnlineStatusChecker onlineStatusChecker;

    /**
     * Devices read from CacheStore under the PermissionDialog cache key and sent again with
     * SysAddDevice; each successful re-add removes its entry and the remainder is written back.
     */
    private List<SDBDeviceInfo> devicesToAdd;

    /**
     * Implemented by the view; setRefreshing is only ever called here with false, when a pull
     * arrives during a refresh.
     */
    public interface DeviceListCallback {
        void setRefreshing(boolean state);

        /**
         * arg and obj depend on what: 3 carries the deleted id or null, 4 the shared device id, 5
         * uses arg 2 for waiting changes and arg 1 for state changes with a Boolean obj, and the
         * rest send 0 or null.
         */
        void onListChanged(int what, int arg, Object obj);

        // onListChanged what values:
        // 0 = item added
        // 1 = status refreshed
        // 2 = pull-refresh complete
        // 3 = item deleted
        // 4 = shared device added
        // 5 = share state changed
        // 6 = share list loaded
    }

    /**
     * Registers with FunSDK first so sdkHandle is valid before any request, and builds the
     * ShareManager last, after the list and the status checker exist.
     */
    public DeviceListPresenter(Activity activity) {
        this.activity = activity;
        sdkHandle = FunSDK.RegUser(this);
        deviceList = DataCenter.getInstance().getDeviceInfos();
        onlineStatusChecker = OnlineStatusChecker.create(this);
        pendingQueryCount = new AtomicInteger();
        initShareManager();
    }

    /**
     * Builds one string of all non-null device ids, each followed by a semicolon, and sends a
     * single SysGetDevState; each device's reply then arrives as its own DEV_STATE message.
     */
    private void refreshDeviceStatus() {
        // A last login type of 0 ends the refresh at once with no query, and the DEV_STATE handler
        // ignores replies in the same case.
        if (DataCenter.getInstance().getLastLoginType(activity) == 0) {
            finishRefresh();
            return;
        }
        if (deviceList == null || deviceList.isEmpty()) {
            finishRefresh();
            return;
        }

        // Reset before counting so replies still owed from an earlier round do not carry over into
        // this one.
        pendingQueryCount.set(0);
        LoadingDialog.getInstance(activity).show(FunSDK.TS("refresh_device_list"));
        refreshing = true;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < deviceList.size(); i++) {
            SDBDeviceInfo device = deviceList.get(i);
            if (device != null) {
                // Devices A and B give "A;B;", and the trailing semicolon is kept.
                names.append(ByteCodec.decodeUtf8Text(device.st_0_Devmac) + ";");
                pendingQueryCount.incrementAndGet();
            }
        }

        // Seq 0 marks these as bulk replies, which lower pendingQueryCount.
        FunSDK.SysGetDevState(sdkHandle, names.toString(), 0);
        ChannelInfoManager.getInstance().refresh(activity);
        // Taken after the request is sent; onPullRefresh measures its interval from this moment.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Ignores pulls during a refresh and throttles them by REFRESH_INTERVAL_MS. With the last
     * query at 10000 ms, a pull at 13000 ms gives 3000, not over 5000, so it shows a toast; a pull
     * at 16000 ms gives 6000 and goes on. When logged in it reloads the server list, whose reply
     * continues the chain; otherwise it only queries states.
     */
    public void onPullRefresh() {
        if (refreshing) {
            listener.setRefreshing(false);
            return;
        }
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS) {
            if (DataCenter.getInstance().isLoggedIn(activity)) {
                // Channel info is cleared here and rebuilt by the ChannelInfoManager.refresh call
                // inside refreshDeviceStatus at the end of the chain.
                ChannelInfoManager.getInstance().clear();
                requestUserDeviceList();
            } else {
                refreshDeviceStatus();
            }
        } else {
            Toast.makeText(activity, FunSDK.TS("xlistview_header_pull_prompt_often"), Toast.LENGTH_LONG).show();
            finishRefresh();
        }
    }

    /**
     * Uses seq CMD_QUERY_AUTH, so the reply leaves pendingQueryCount alone and sends the refresh
     * message at once; empty ids and a last login type of 0 send nothing.
     */
    public void queryDeviceState(String devId) {
        if (!TextUtils.isEmpty(devId) && DataCenter.getInstance().getLastLoginType(activity) != 0) {
            FunSDK.SysGetDevState(sdkHandle, devId, CMD_QUERY_AUTH);
        }
    }

    /**
     * Acts only for rows that carry an OtherShareDevUserBean, meaning devices shared by another
     * account; positions at or past the end are ignored, and the outcome comes back through the
     * ShareListener.
     */
    public void acceptShareAt(int position) {
        if (shareManager == null) return;
        if (deviceList == null || position >= deviceList.size()) return;
        SDBDeviceInfo device = deviceList.get(position);
        if (device == null || device.getOtherShareDevUserBean() == null) return;
        OtherShareDevUserBean shareBean = device.getOtherShareDevUserBean();
        shareManager.acceptShare(shareBean);
    }

    /**
     * Shared rows are rejected through the ShareManager and owned devices are deleted through
     * FunSDK. When the push service runs, an UnlinkTask is posted first and the delete is sent
     * from its callback. Both paths skip the request when DataCenter no longer holds the serial,
     * for example after a refresh removed it.
     */
    public void deleteDeviceAt(final int position) {
        if (position < 0 || position > deviceList.size() - 1) {
            return;
        }
        final SDBDeviceInfo device = deviceList.get(position);
        if (device == null) {
            Toast.makeText(activity, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the branch; the DEV_DELETE reply dismisses it.
        LoadingDialog.getInstance(activity).show(FunSDK.TS("Waiting2"));
        OtherShareDevUserBean shareBean = device.getOtherShareDevUserBean();
        if (shareBean != null && shareManager != null) {
            shareManager.rejectShare(shareBean);
            return;
        }
        if (AlarmPushManager.isPushServiceRunning(activity)) {
            EventBus.getDefault().post(new UnlinkTask(device.getSN(), UnlinkTask.Type.UNLINK, success -> {
                if (DataCenter.getInstance().containsDevice(device.getSN())) {
                    // The serial's hash code is passed as seq so the 5006 reply can find the
                    // device it removed, wherever the list has moved it since.
                    FunSDK.SysDeleteDev(sdkHandle, ByteCodec.decodeUtf8Text(device.st_0_Devmac), "", "", device.getSN().hashCode());
                }
            }));
        } else {
            if (DataCenter.getInstance().containsDevice(device.getSN())) {
                FunSDK.SysDeleteDev(sdkHandle, ByteCodec.decodeUtf8Text(device.st_0_Devmac), "", "", device.getSN().hashCode());
            }
        }
    }

    /**
     * The MPS_LAST_ALARM_TIME reply opens playback for DataCenter's current device id, not this
     * devId, so that id should already name the same device; resetState here is matched by
     * clearState when the reply arrives.
     */
    public void searchAlarmLastTime(String devId) {
        AppContext.resetState();
        MpsClient.SearchAlarmLastTimeByType(sdkHandle, devId, "Main", "VIDEO", 0, 0);
    }

    public void setCallback(ShareCallback cb) {
        callback = cb;
    }

    public void setListener(DeviceListCallback cb) {
        listener = cb;
    }

    /** Told to sort the list again after the server's list was merged or a device was added. */
    public void setOnDeviceOperationListener(app.core.listener.OnDeviceOperationListener l) {
        operationListener = l;
    }

    /**
     * Ends a refresh whether it succeeded or not and tells the view with code 2.
     */
    private void finishRefresh() {
        refreshing = false;
        if (listener != null) {
            listener.onListChanged(2, 0, 0);
        }
    }

    /**
     * Without a ShareManager there is no share list to load, so only the online states are
     * queried.
     */
    public void refreshShareList() {
        if (shareManager != null) {
            shareManager.refreshList();
        } else {
            refreshDeviceStatus();
        }
    }

    /**
     * Re-reads DataCenter's list so positions match it again when the list held here has gone
     * stale.
     */
    public void reloadDeviceList() {
        deviceList = DataCenter.getInstance().getDeviceInfos();
    }

    /**
     * The reply arrives as USER_DEV_LIST with seq 0.
     */
    public void requestUserDeviceList() {
        FunSDK.SysGetCurrentUserDevList(sdkHandle, 0);
    }

    /**
     * Dispatches each FunSDK reply by message type; every branch returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // On success it merges the server data into DataCenter, posts event 11 for each new
            // device and 12 for each changed one, then has the list sorted and saved. The share
            // reload or state refresh below runs even on failure or an exception in the merge, so
            // the refresh still ends.
            case EUIMSG.USER_DEV_LIST: {
                try {
                    if (msg.arg1 >= 0) {
                        List<SDBDeviceInfo> added = new ArrayList();
                        List<SDBDeviceInfo> modified = new ArrayList();
                        deviceList = DataCenter.getInstance().mergeDeviceInfos(msgContent.pData, added, modified);
                        for (SDBDeviceInfo device : added) {
                            EventBus.getDefault().post(new MessageEvent(11, device.getSN(), device.st_7_nType));
                        }
                        for (SDBDeviceInfo device : modified) {
                            EventBus.getDefault().post(new MessageEvent(12, device.getSN(), device.st_7_nType));
                        }
                        if (operationListener != null) {
                            operationListener.sortAndSaveDevices();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (shareManager != null) {
                    // Shared entries are dropped before the share list reloads; onShareListLoaded
                    // adds them again and then starts the state refresh.
                    DataCenter.getInstance().removeSharedDevices();
                    shareManager.refreshList();
                } else {
                    refreshDeviceStatus();
                }
                return 0;
            }

            case EUIMSG.DEV_STATE: {
                // Returns without dismissing the loading dialog, matching refreshDeviceStatus,
                // which sends no query in this case.
                if (DataCenter.getInstance().getLastLoginType(activity) == 0) {
                    return 0;
                }
                LoadingDialog.getInstance(activity).dismiss();
                // Only bulk replies count down; single-device queries were never counted.
                if (msgContent.seq != CMD_QUERY_AUTH) {
                    pendingQueryCount.decrementAndGet();
                }
                // A failed single query is silent. A failed bulk reply reports its error only when
                // it is the last one owed: with 2 owed, the first failure leaves 1 and shows
                // nothing, and the second drops to 0, ends the refresh and shows the error.
                if (msg.arg1 < 0) {
                    if (msgContent.seq == CMD_QUERY_AUTH) {
                        return 0;
                    }
                    if (deviceList.size() != 0 && pendingQueryCount.get() <= 0) {
                        finishRefresh();
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    }
                    return 0;
                }
                // Matches the reply's device id against each entry; arg1 above 0 means online and
                // 0 offline.
                for (SDBDeviceInfo device : deviceList) {
                    if (ByteCodec.decodeUtf8Text(device.st_0_Devmac).equals(msgContent.str)) {
                        boolean isOnline = msg.arg1 > 0;
                        if (isOnline != device.isOnline) {
                            device.isOnline = isOnline;
                        }
                        if (CacheUtils.isSupportedType(device.st_7_nType) && callback != null) {
                            callback.onDeviceEvent(msgContent.str, 10003);
                        }
                        // A single query refreshes at once and returns before the completion
                        // block. A bulk reply schedules the refresh 500 ms ahead and cancels any
                        // earlier one, so it fires 500 ms after the last reply of a burst.
                        if (msgContent.seq == CMD_QUERY_AUTH) {
                            ActionLog.log(activity, String.format("Dev[%s] is online status:%s", msgContent.str, device.isOnline));
                            handler.removeMessages(MSG_REFRESH_LIST);
                            handler.sendEmptyMessage(MSG_REFRESH_LIST);
                            return 0;
                        } else {
                            handler.removeMessages(MSG_REFRESH_LIST);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 500);
                        }
                        break;
                    }
                }
                // Runs once per bulk round, when the last counted reply is in: the refresh ends,
                // devices cached for re-adding are sent again, and the online check starts.
                if (pendingQueryCount.get() <= 0) {
                    finishRefresh();
                    if (CacheStore.exists(activity, PermissionDialog.getCacheKey(activity))) {
                        devicesToAdd = (List<SDBDeviceInfo>) CacheStore.read(activity, PermissionDialog.getCacheKey(activity));
                        if (devicesToAdd != null && devicesToAdd.size() > 0) {
                            // cached devices are re-added with a seq offset of 4096
                            for (int i = 0; i < devicesToAdd.size(); i++) {
                                // Three cached devices go out with seq 4096, 4097 and 4098, and
                                // the DEV_ADD branch tells these replies from seq 100 by this
                                // range.
                                FunSDK.SysAddDevice(sdkHandle, ByteCodec.pack(devicesToAdd.get(i)), "", "", i + 4096);
                            }
                        }
                    }
                    // Runs after the states are updated, so only devices just seen online are
                    // checked.
                    checkOnlineDevices();
                }
                return 0;
            }

            case EUIMSG.DEV_CHANGE: {
                if (msg.arg1 >= 0) {
                    // Fires only after a successful change reply.
                    applyPendingDevice(msg, msgContent);
                }
                return 0;
            }

            // Any of three empty results shows the same no-video toast: a failed reply, an
            // unparsable list, or a first entry with no time. Otherwise the first date's time is
            // parsed and its parts are passed to the playback screen.
            case EUIMSG.MPS_LAST_ALARM_TIME: {
                AppContext.clearState();
                if (msg.arg1 < 0 || StringUtils.isStringNULL(msgContent.str)) {
                    Toast.makeText(activity, FunSDK.TS("Have_No_Cloud_Video"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                List<CloudMediaDatesBean.CloudDate> dates = new CloudMediaDatesBean().parseJsonV2(msgContent.str);
                if (dates == null || dates.isEmpty()) {
                    Toast.makeText(activity, FunSDK.TS("Have_No_Cloud_Video"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                String timeStr = dates.get(0).getTime();
                if (StringUtils.isStringNULL(timeStr)) {
                    Toast.makeText(activity, FunSDK.TS("Have_No_Cloud_Video"), Toast.LENGTH_LONG).show();
                    return 0;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(timeStr);
                    Intent intent;
                    // The portrait screen is chosen by the current device's type, the same id sent
                    // in the extras.
                    if (DeviceTypeUtil.isPortraitDevice(activity, DataCenter.getInstance().getCurrentDevId())) {
                        intent = new Intent(activity, CloudPlayBackPortraitActivity.class);
                    } else {
                        intent = new Intent(activity, CloudPlayBackActivity.class);
                    }
                    // Date.getYear counts from 1900, so 1900 is added back; getMonth stays
                    // zero-based, so March is sent as 2.
                    intent.putExtra("year", date.getYear() + 1900);
                    intent.putExtra("month", date.getMonth());
                    intent.putExtra("day", date.getDate());
                    intent.putExtra("hour", date.getHours());
                    intent.putExtra("min", date.getMinutes());
                    intent.putExtra("sec", date.getSeconds());
                    intent.putExtra("devId", DataCenter.getInstance().getCurrentDevId());
                    intent.putExtra("devType", DataCenter.getInstance().getDeviceNetType(DataCenter.getInstance().getCurrentDevId()));
                    activity.startActivity(intent);
                    return 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, FunSDK.TS("Have_No_Cloud_Video"), Toast.LENGTH_LONG).show();
                return 0;
            }

            case EUIMSG.DEV_DELETE: {
                LoadingDialog.getInstance(activity).dismiss();
                // On failure the error is shown, and the list and preferences stay as they were.
                if (msg.arg1 >= 0) {
                    String devId = null;
                    // The seq is the hash code of the serial given to SysDeleteDev. The id must be
                    // read before handleDeviceDeleted, which removes that device. A refresh that
                    // already dropped it leaves nothing to find.
                    SDBDeviceInfo deleted = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
                    if (deleted != null) {
                        devId = ByteCodec.decodeUtf8Text(deleted.st_0_Devmac);
                        SharedPrefsHelper.getInstance(activity).remove("device_push_" + devId);
                        SharedPrefsHelper.getInstance(activity).remove("device_subscribe_status_" + devId);
                    }
                    handleDeviceDeleted(msg, msgContent);
                    // devId is null when no device matched the seq, and the view still gets code
                    // 3.
                    listener.onListChanged(3, 0, devId);
                } else {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                }
                return 0;
            }

            // Replies with seq 4096 or more and data are re-adds from the cache: every cached
            // entry whose id matches the reply's id is removed and the rest is written back. A
            // failed re-add keeps its entry, so it is sent again after a later completed bulk
            // refresh.
            case EUIMSG.DEV_ADD: {
                if (msg.arg1 >= 0) {
                    if (msgContent.seq >= 4096 && msgContent.pData != null) {
                        if (devicesToAdd != null && devicesToAdd.size() > 0) {
                            Iterator<SDBDeviceInfo> it = devicesToAdd.iterator();
                            while (it.hasNext()) {
                                SDBDeviceInfo device = it.next();
                                if (device != null && ByteCodec.decodeUtf8Text(device.st_0_Devmac).equals(ByteCodec.decodeUtf8Text(msgContent.pData))) {
                                    it.remove();
                                }
                            }
                        }
                        CacheStore.write(activity, (Serializable) devicesToAdd, PermissionDialog.getCacheKey(activity));
                        return 0;
                    }
                }
                // seq 100 marks a device added through addDevice()
                if (msgContent.seq == 100) {
                    LoadingDialog.getInstance(activity).dismiss();
                    if (msg.arg1 >= 0) {
                        // Any entry with the same serial is removed before the new one is added,
                        // so the list holds one copy. The credentials are then saved, the cache
                        // time stamped, the list sorted and saved, and the state queried with
                        // CMD_QUERY_AUTH to show it online or offline at once.
                        SDBDeviceInfo existing = DataCenter.getInstance().findDeviceInfo(selectedDevice.getSN());
                        if (existing != null) {
                            DataCenter.getInstance().getDeviceInfos().remove(existing);
                        }
                        DataCenter.getInstance().addDeviceInfo(selectedDevice);
                        CommonUtils.saveDeviceCredential(
                                selectedDevice.getSN(),
                                ByteCodec.decodeUtf8Text(selectedDevice.st_4_loginName),
                                ByteCodec.decodeUtf8Text(selectedDevice.st_5_loginPsw));
                        Toast.makeText(activity, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                        updateDeviceCacheTime(selectedDevice.getSN());
                        if (operationListener != null) {
                            operationListener.sortAndSaveDevices();
                        }
                        listener.onListChanged(0, 0, 0);
                        queryDeviceState(selectedDevice.getSN());
                    } else {
                        // These two error codes also post event 1 with the device id before the
                        // normal error message.
                        if (msg.arg1 == -604101 || msg.arg1 == -99992) {
                            EventBus.getDefault().post(new MessageEvent(1, ByteCodec.decodeUtf8Text(selectedDevice.st_0_Devmac)));
                        }
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same guards as acceptShareAt; only rows with an OtherShareDevUserBean are rejected.
     */
    public void rejectShareAt(int position) {
        if (shareManager == null) return;
        if (deviceList == null || position >= deviceList.size()) return;
        SDBDeviceInfo device = deviceList.get(position);
        if (device == null || device.getOtherShareDevUserBean() == null) return;
        OtherShareDevUserBean shareBean = device.getOtherShareDevUserBean();
        shareManager.rejectShare(shareBean);
    }

    /**
     * A null QR code is ignored and the earlier one is kept for onAddShareResult.
     */
    public void updateQrCode(DevShareQrCodeInfo qrCode) {
        if (shareManager == null) return;
        if (qrCode != null) {
            qrCodeInfo = qrCode;
            shareManager.applyQrCode(qrCode);
        }
    }

    /**
     * Seq 100 routes the reply to the addDevice branch of DEV_ADD, which reads selectedDevice.
     */
    public void addDevice(SDBDeviceInfo device) {
        selectedDevice = device;
        FunSDK.SysAddDevice(sdkHandle, ByteCodec.pack(device), "", "", 100);
    }

    /** New login settings were entered for the device at deviceIndex: its state is asked again. */
    @Override
    public void onSettingsChanged(int deviceIndex) {
        SDBDeviceInfo device = getDeviceAt(deviceIndex);
        if (device != null) {
            queryDeviceState(device.getSN());
        }
    }

    @Override
    public void onCountChanged(int count) {
    }

    /**
     * Sends only the ids of devices that are online and not shared to the status checker; nothing
     * is sent when logged out or when none qualify.
     */
    private void checkOnlineDevices() {
        if (!DataCenter.getInstance().isLoggedIn(activity)) {
            return;
        }
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        List<String> onlineDevIds = new ArrayList();
        for (SDBDeviceInfo device : deviceList) {
            if (device != null && device.isOnline && !device.isSharedDev()) {
                onlineDevIds.add(ByteCodec.decodeUtf8Text(device.st_0_Devmac));
            }
        }
        if (!onlineDevIds.isEmpty()) {
            // The array is sized to the list, so toArray fills it instead of making a new one.
            String[] devIds = new String[onlineDevIds.size()];
            onlineStatusChecker.checkOnlineStatus(onlineDevIds.toArray(devIds));
        }
    }

    @Override
    public void onFirmwareInfo(String devId, DevFirmwareInfoBean fwInfo) {
    }

    /**
     * Answers with a Pair of (supported, lock id). Unsupported gives (false, null) with no
     * request. Supported asks DoorLockManager to add a lock: a reply with ADD set and an id list
     * gives (true, first id), any other reply gives (true, null), and a failure shows the error
     * and is passed on. With no callback nothing is done.
     */
    private void enableDoorLock(boolean enable, String devId, final ConfigCallback<Pair<Boolean, String>> callback) {
        if (callback == null) {
            return;
        }
        if (!enable) {
            callback.onSuccess(new Pair(false, null));
            return;
        }
        DoorLockManager.getInstance().addDoorLock(devId, new ConfigCallback<DoorLockAdded>() {
            @Override
            public void onSuccess(DoorLockAdded added) {
                if (added.ADD && added.DoorLockID != null) {
                    callback.onSuccess(new Pair(true, (String) added.DoorLockID.get(0)));
                } else {
                    callback.onSuccess(new Pair(true, null));
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                LoadingDialog.getInstance(activity).dismiss();
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                callback.onFailed(msg, msgContent, errMsg);
            }
        });
    }

    /**
     * Finds support in three places, in order: the cached SystemFunctionBean, the ability value
     * from FunSDK, then a fetch from the device that is cached for later calls. An ability of 1
     * means supported and 0 not supported, while a negative value means unknown and leads to the
     * fetch.
     */
    public void checkDoorLockSupport(final String devId, final ConfigCallback<Pair<Boolean, String>> callback) {
        if (systemFunctionCache.get(devId) != null) {
            enableDoorLock(systemFunctionCache.get(devId).OtherFunction.SupportDoorLock, devId, callback);
        } else if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") >= 0) {
            enableDoorLock(FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") == 1, devId, callback);
        } else {
            // On failure only the loading dialog is closed and the error is forwarded; nothing is
            // cached, so the next call tries again.
            DoorLockManager.getInstance().getSystemFunction(devId, new ConfigCallback<SystemFunctionBean>() {
                @Override
                public void onSuccess(SystemFunctionBean systemFunction) {
                    systemFunctionCache.put(devId, systemFunction);
                    enableDoorLock(systemFunction.OtherFunction.SupportDoorLock, devId, callback);
                }

                @Override
                public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                    LoadingDialog.getInstance(activity).dismiss();
                    if (callback != null) {
                        callback.onFailed(msg, msgContent, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Removes the device whose serial hashes to the reply's seq and posts event 6 with its id and
     * name. It also resets its push and subscription preferences to false and 0.
     */
    private void handleDeviceDeleted(Message msg, MsgContent msgContent) {
        // Seq carries the serial's hash code from deleteDeviceAt; an unmatched seq leaves
        // everything unchanged and shows no toast.
        SDBDeviceInfo device = DataCenter.getInstance().findDeviceInfoByHash(msgContent.seq);
        if (device == null) {
            return;
        }
        String devId = ByteCodec.decodeUtf8Text(device.st_0_Devmac);
        String devName = device.getDevName();
        // Removed from DataCenter's list, and the channel info is dropped and flushed so the
        // removed id does not come back from storage.
        DataCenter.getInstance().getDeviceInfos().remove(device);
        ChannelInfoManager.getInstance().remove(devId);
        ChannelInfoManager.getInstance().flush();
        MessageEvent event = new MessageEvent(6, devId, device.st_7_nType);
        event.setDevName(devName);
        EventBus.getDefault().post(event);
        if (FishEyeFrameCache.getInstance().get(devId + "0") != null) {
            FishEyeFrameCache.getInstance().remove(devId);
        }
        SharedPrefsHelper.getInstance(activity).putBoolean("device_push_" + devId, false);
        SharedPrefsHelper.getInstance(activity).putInt("device_subscribe_status_" + devId, 0);
        Toast.makeText(activity, FunSDK.TS("Delete_dev_s"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the createTime field from the SDK's stored device info; it sends no network request.
     */
    public String getDeviceCreateTime(String devId) {
        return FunSDK.SysGetDevInfoByField(devId, "createTime");
    }

    /**
     * Returns null for negative or out-of-range positions and for a missing list.
     */
    public SDBDeviceInfo getDeviceAt(int position) {
        if (position < 0) {
            return null;
        }
        if (deviceList == null || position >= deviceList.size()) {
            return null;
        }
        return deviceList.get(position);
    }

    /**
     * Reloads from DataCenter only when the list was never set.
     */
    public List<SDBDeviceInfo> getDeviceList() {
        if (deviceList == null) {
            deviceList = DataCenter.getInstance().getDeviceInfos();
        }
        return deviceList;
    }

    /**
     * Returns an empty string for out-of-range positions, null rows and devices not shared by
     * another account.
     */
    public String getShareAccountAt(int position) {
        if (deviceList != null && position < deviceList.size()) {
            SDBDeviceInfo device = deviceList.get(position);
            if (device == null) return "";
            if (device.getOtherShareDevUserBean() != null) {
                return device.getOtherShareDevUserBean().getAccount();
            }
        }
        return "";
    }

    /**
     * Returns -1 in the same cases where getShareAccountAt returns an empty string.
     */
    public int getShareStateAt(int position) {
        if (deviceList != null && position < deviceList.size()) {
            SDBDeviceInfo device = deviceList.get(position);
            if (device == null) return -1;
            if (device.getOtherShareDevUserBean() != null) {
                return device.getOtherShareDevUserBean().getShareState();
            }
        }
        return -1;
    }

    /**
     * Built only when the SUPPORT_NEW_SHARE flag is on and the user is logged in; otherwise
     * shareManager stays null for the presenter's lifetime.
     */
    private void initShareManager() {
        if (FeatureFlags.isEnabled(activity, "SUPPORT_NEW_SHARE")
                && DataCenter.getInstance().isLoggedIn(MyApplication.getInstance())) {
            shareManager = new ShareManager(new ShareListener() {
                @Override
                public void onShareItemClick(int position, OtherShareDevUserBean bean) {
                    if (bean == null) return;
                    // Only shares in state 0 open the accept or reject dialog; other states ignore
                    // the click.
                    if (bean.getShareState().intValue() != 0) return;
                    Context ctx = getContext();
                    // Each button resets AppContext state before calling the ShareManager, as
                    // searchAlarmLastTime does before its request.
                    View.OnClickListener acceptListener = view -> {
                        AppContext.resetState();
                        shareManager.acceptShare(bean);
                    };
                    View.OnClickListener rejectListener = view -> {
                        AppContext.resetState();
                        shareManager.rejectShare(bean);
                    };
                    DialogHelper.showDialogWithCustomButtons(ctx,
                            FunSDK.TS("TR_Is_Accpet_Or_Reject"),
                            FunSDK.TS("TR_Reject"),
                            FunSDK.TS("TR_Accpet"),
                            acceptListener, rejectListener);
                }

                @Override
                public void onShareWaitingChanged(boolean hasWaiting) {
                    if (listener != null) {
                        listener.onListChanged(5, 2, hasWaiting);
                    }
                }

                @Override
                public void onShareStateChanged(boolean hasWaiting) {
                    if (listener != null) {
                        listener.onListChanged(5, 1, hasWaiting);
                    }
                }

                @Override
                public void onShareListLoaded(List<OtherShareDevUserBean> devList) {
                    DataCenter.getInstance().removeSharedDevices();
                    if (devList != null) {
                        for (OtherShareDevUserBean bean : devList) {
                            DataCenter.getInstance().addSharedDevice(activity, bean);
                            if (listener != null) {
                                listener.onListChanged(4, 0, bean.getDevId());
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onListChanged(6, 0, 0);
                    }
                    refreshDeviceStatus();
                    if (MyApplication.getInstance().isInForeground()) {
                        ShareNotifier.getInstance().notifyChanged(getContext());
                    }
                }

                @Override
                public void onAddShareResult(boolean success, ShareAddResult result) {
                    LoadingDialog.getInstance(activity).dismiss();
                    if (success) {
                        // Nothing is added without the QR data kept by updateQrCode. The entry
                        // gets share state 1 and the QR login details, and the AdminToken is set
                        // after the entry is in DataCenter; event 10 then announces the new
                        // device.
                        if (qrCodeInfo != null) {
                            OtherShareDevUserBean shareBean = new OtherShareDevUserBean();
                            shareBean.setDevId(qrCodeInfo.getDevId());
                            shareBean.setDevType(qrCodeInfo.getDevType() + "");
                            shareBean.setPassword(qrCodeInfo.getPwd());
                            shareBean.setUsername(qrCodeInfo.getLoginName());
                            shareBean.setShareState(1);
                            shareBean.setDevName(CommonUtils.getDeviceName(qrCodeInfo.getDevId()));
                            DataCenter.getInstance().addSharedDevice(activity, shareBean);
                            if (!StringUtils.isStringNULL(qrCodeInfo.getDt())) {
                                JSONObject token = new JSONObject();
                                try {
                                    token.put("AdminToken", qrCodeInfo.getDt());
                                    shareBean.setDeviceToken(token);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            Toast.makeText(getContext(), FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new MessageEvent(10, qrCodeInfo.getDevId(), qrCodeInfo.getDevType()));
                        }
                    } else {
                        // Adding one's own device also posts event 1 with the QR device id; a
                        // removed share shows its own dialog; any other failure shows a generic
                        // toast.
                        if (result == ShareAddResult.CAN_NOT_ADD_DEV_FOR_YOURSELF) {
                            DialogHelper.showConfirmDialogSimple(getContext(), FunSDK.TS("CAN_NOT_ADD_DEV_FOR_YOURSELF"), null);
                            if (qrCodeInfo != null) {
                                EventBus.getDefault().post(new MessageEvent(1, qrCodeInfo.getDevId()));
                            }
                        } else if (result == ShareAddResult.DELETE_FROM_SHARED) {
                            DialogHelper.showConfirmDialogSimple(getContext(), FunSDK.TS("TR_Delete_From_Shared"), null);
                        } else {
                            Toast.makeText(getContext(), FunSDK.TS("Add_dev_f"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public Context getContext() {
                    return activity;
                }
            });
        }
    }

    /**
     * True for a missing list as well as an empty one.
     */
    public boolean isDeviceListEmpty() {
        return deviceList == null || deviceList.isEmpty();
    }

    public void updateDeviceCacheTime(String devId) {
        // Passes the current time in whole seconds, so 12345 ms becomes 12.
        FunSDK.SysModifyCacheDevInfo(devId, System.currentTimeMillis() / 1000, 0, 0, "");
    }

    /**
     * Puts pendingDevice into DataCenter's list at pendingPosition and resets the position to -1,
     * so a later DEV_CHANGE reply does not apply it again.
     */
    private void applyPendingDevice(Message msg, MsgContent msgContent) {
        if (pendingPosition >= 0) {
            DataCenter.getInstance().getDeviceInfos().set(pendingPosition, pendingDevice);
            listener.onListChanged(0, 0, 0);
            pendingPosition = -1;
        }
    }

    /**
     * Unregisters the SDK handle so replies no longer reach this object, and releases the
     * ShareManager when one exists.
     */
    public void release() {
        FunSDK.UnRegUser(sdkHandle);
        if (shareManager != null) {
            shareManager.release();
        }
    }

    /**
     * Created during construction with no Looper, so it runs on the constructing thread's looper;
     * MSG_REFRESH_LIST notifies the ShareCallback and sends code 1 to the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_LIST) {
                if (callback != null) {
                    callback.onRefresh();
                }
                if (listener != null) {
                    listener.onListChanged(1, 0, null);
                }
            }
        }
    };
}
