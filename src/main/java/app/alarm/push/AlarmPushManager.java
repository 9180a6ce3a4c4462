/*
 * Manages alarm-push registration of devices through MpsClient, and keeps local per-device link
 * records, preference flags and translated alarm titles. The static helpers read and write link
 * records in AlarmPushStore and preference keys, map alarm type strings to display text, and start
 * or stop AlarmPushService. An instance registers with FunSDK under mSDK_ID and sends link and
 * unlink requests, and their answers come back to OnFunSDKResult. That method saves, deletes or
 * flags the stored records, then forwards every message to mListener. Bulk unlinking sends devices
 * in chunks of 200, counts the pending chunks in completeCount, and retries the devices flagged as
 * failed until mReTryStatus reaches 3.
 */
package app.alarm.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.xm.device.idr.entity.AlarmPushLinkInfo;
import com.xm.device.idr.ui.visitor.view.IDRVisitorActivity;
import com.sydevia.service.push.AlarmPushService;

import app.core.stats.EventTracker;
import app.codec.ByteCodec;
import app.sdk.device.manager.cache.CacheUtils;
import app.dialog.DialogHelper;
import app.misc.ActionLog;
import app.misc.NotificationUtil;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements IFunSDKResult so that the asynchronous answers to the MpsClient calls made with
 * mSDK_ID are delivered to OnFunSDKResult.
 */
public class AlarmPushManager implements IFunSDKResult {

    /**
     * Gets every SDK message after this class has handled it, including the message types this
     * class ignores.
     */
    public IFunSDKResult mListener;
    /**
     * Decoded from the token bytes of the SMC init info. It stays null while no init info exists,
     * and then unlinkAllDevices returns at once and the link and unlink paths save no record.
     */
    public String mPushToken;

    /**
     * The FunSDK user id. Zero means not registered, so most request methods first obtain one with
     * GetId, and release sets it back to zero.
     */
    public int mSDK_ID;
    /**
     * Taken from DataCenter's net type or from the mode given to initMps. It is stored in each
     * link record, and it is also compared with 1 to derive that record's third argument.
     */
    public int mPushType;
    public Context mContext;
    /**
     * unlinkAllDevices sets this to 1 and each retryUnlinkFailed raises it by one. Trace: 1 for
     * the first pass, 2 and 3 for the retries, and when the batches of pass 3 finish the callback
     * gets false, so at most two retries run.
     */
    public int mReTryStatus;
    /**
     * Number of unlink requests still awaiting an answer. Each batch sent adds one, and each
     * MPS_UNLINK or MPS_UNLINK_BATCH result subtracts one.
     */
    public AtomicInteger completeCount;
    /**
     * Maps the callback's hashCode, sent as the batch seq, back to the callback when a result
     * arrives carrying msgContent.seq.
     */
    public HashMap<Integer, ResultCallback> mPushCallbacks;

    /**
     * Registers a new SDK user and picks up the push type and token stored in DataCenter, normally
     * by an earlier initMps.
     */
    public AlarmPushManager(Context context, IFunSDKResult listener) {
        mListener = listener;
        mContext = context;
        mSDK_ID = FunSDK.RegUser(this);
        mPushType = DataCenter.getInstance().getNetType();
        SMCInitInfo mSMCInit = DataCenter.getInstance().getSmcInitInfo();
        if (mSMCInit != null) {
            mPushToken = ByteCodec.decodeUtf8Text(mSMCInit.st_2_token);
        }
        completeCount = new AtomicInteger();

    }

    /**
     * Passes the field's default id of 0 to GetId and keeps no context. Log and save steps that
     * need mContext do nothing until a method such as linkDevice or unlinkDevice sets it.
     */
    public AlarmPushManager(IFunSDKResult listener) {
        mListener = listener;
        mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        mPushType = DataCenter.getInstance().getNetType();
        SMCInitInfo mSMCInit = DataCenter.getInstance().getSmcInitInfo();
        if (mSMCInit != null) {
            mPushToken = ByteCodec.decodeUtf8Text(mSMCInit.st_2_token);
        }
        completeCount = new AtomicInteger();

    }

    public static AlarmPushLinkInfo getLinkInfo(Context context, String devId) {
        return AlarmPushStore.getInstance().getLinkInfo(context, devId);
    }

    public static void persistLinkInfo(Context context, AlarmPushLinkInfo linkInfo) {
        AlarmPushStore.getInstance().saveLinkInfo(context, linkInfo);
    }

    /**
     * Reads the stored record, sets its unlink-failed flag and writes it back, so that
     * retryUnlinkFailed selects the device again. Any exception is printed and swallowed.
     */
    public static void markUnlinkFailed(Context context, String devId) {
        try {
            AlarmPushLinkInfo linkInfo = getLinkInfo(context, devId);
            if (linkInfo != null) {
                linkInfo.setIsUnLinkFailed(true);

            }
            persistLinkInfo(context, linkInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<AlarmPushLinkInfo> getAllLinkInfos(Context context) {
        return AlarmPushStore.getInstance().getAllLinkInfos(context);
    }

    /**
     * Only a link state of exactly 1 from MpsClient counts as linked; any other value means not
     * linked.
     */
    public static boolean isLinked(String devSn) {
        return MpsClient.GetLinkState(devSn) == 1;
    }

    /**
     * 设置是否有新消息
     *
     * @param context
     * @param devSn
     * @param result
     */
    public static void setNewPushMessage(Context context, String devSn, boolean result) {
        // Acts only for a valid serial and a non-null context. Clearing the flag also stamps the
        // current time under the last-check key, so that key holds the moment the message was last
        // seen.
        if (CommonUtils.isValidDevSn(devSn) && context != null) {
            SharedPrefsHelper.getInstance(context).putBoolean("new_push_msg_" + devSn, result);
            if (!result)
                SharedPrefsHelper.getInstance(context).putLong(
                        "last_check_new_message_time" + devSn,
                        System.currentTimeMillis());
        }
    }

    /**
     * 查询是否有新消息
     *
     * @param context
     * @param devSn
     * @return
     */
    public static boolean hasNewPushMessage(Context context, String devSn) {
        // Falls back to false for an invalid serial, a null context or a flag never written.
        if (CommonUtils.isValidDevSn(devSn)
                && context != null)
            return SharedPrefsHelper.getInstance(context).getBoolean("new_push_msg_" + devSn, false);
        else
            return false;
    }

    /**
     * The key is the device id followed by a fixed suffix; isCallViewEnabled treats a missing key
     * as enabled.
     */
    public static void setCallViewEnabled(Context context, String nDevId, boolean enable) {
        SharedPrefsHelper.getInstance(context.getApplicationContext())
                .putBoolean(nDevId + "IDR_OPEN_CALL_VIEW", enable);
    }

    public static boolean isCallViewEnabled(Context context, String nDevId) {
        return SharedPrefsHelper.getInstance(context.getApplicationContext())
                .getBoolean(nDevId + "IDR_OPEN_CALL_VIEW", true);
    }

    /**
     * Covers a short list of types with brief titles, and hands every other type to
     * getAlarmDisplayName. LocalAlarm gets the caller title here but the missed-call text there. A
     * null szMessage throws, because switching on a null String raises NullPointerException.
     */
    public static String getAlarmShortTitle(String szMessage) {
        String title = "";

        switch (szMessage) {
            case "LocalAlarm":
                title = FunSDK.TS("Caller");
                break;
            case "PIRAlarm":
                title = FunSDK.TS("IDR_MSG_LOITERING");
                break;
            case "IntervalWakeAlarm":
                title = FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
                break;
            case "ReserveWakeAlarm":
                title = FunSDK.TS("IDR_MSG_RESERVER_WAKE");
                break;
            case "ForceDismantleAlarm":
                title = FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
                break;
            case "LowBatteryAlarm":
                title = FunSDK.TS("Alarm_Low_Battery");
                break;
            case "RemoteCallAlarm":
                title = FunSDK.TS("TR_RemoteCallAlarm");
                break;
            default:

                title = getAlarmDisplayName(szMessage);
                break;
        }
        return title;
    }

    /**
     * 获取报警显示名字
     *
     * @param szMessage
     * @return
     */
    public static String getAlarmDisplayName(String szMessage) {
        // Several aliases share one label, for example MotionDetect and VideoMotion. Any type not
        // listed is returned unchanged, so an unknown "XAlarm" is displayed as "XAlarm".
        String display = "";

        switch (szMessage) {
            case "LocalAlarm":
                display = FunSDK.TS("IDR_MSG_MISS_CALL");
                break;
            case "PIRAlarm":
                display = FunSDK.TS("IDR_MSG_LOITERING");
                break;
            case "TYPE_RECEIVED_CALL":
                display = FunSDK.TS("IDR_MSG_RECEIVED_CALL");
                break;
            case "IntervalWakeAlarm":
                display = FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
                break;
            case "ReserveWakeAlarm":
                display = FunSDK.TS("IDR_MSG_RESERVER_WAKE");
                break;
            case "ForceDismantleAlarm":
                display = FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
                break;
            case "LowBatteryAlarm":
                display = FunSDK.TS("Alarm_Low_Battery");
                break;
            case "DoorLockCall":
                display = FunSDK.TS("Notice_Message_2");
                break;
            case "DoorLockAlarm":
                display = FunSDK.TS("Exception_Message");
                break;
            case "DoorLockNotify":
                display = FunSDK.TS("Notice_Message_2");
                break;
            case "Exception_Message":
                display = FunSDK.TS("Exception_Message");
                break;
            case "Door_Noice_Msg":
                display = FunSDK.TS("Notice_Message_2");
                break;
            case "MotionDetect":
            case "VideoMotion":
                display = FunSDK.TS("Video_Motion");
                break;
            case "VideoAnalyze":
                display = FunSDK.TS("smart_analyze");
                break;
            case "HumanDetect":
            case "appEventHumanDetectAlarm":
                display = FunSDK.TS("Human_Detection");
                break;
            case "RemoteCallAlarm":
                display = FunSDK.TS("TR_RemoteCallAlarm");
                break;
            case "LossDetect":
            case "VideoLoss":
                display = FunSDK.TS("Video_Loss");
                break;
            case "BlindDetect":
            case "VideoBlind":
                display = FunSDK.TS("Video_Blind");
                break;
            case "RemoteSnap":
                display = FunSDK.TS("TR_Remote_Snap");
                break;
            case "FaceDetection":
            case "FaceDetect":
                display = FunSDK.TS("TR_FaceDetect");
                break;
            case "FaceRecognition":
                display = FunSDK.TS("TR_FaceRecognition");
                break;
            case "StorageWriteError":
                display = FunSDK.TS("TR_Alarm_Storage_Write_Error");
                break;
            case "StorageReadError":
                display = FunSDK.TS("TR_Alarm_Storage_Read_Error");
                break;
            case "StorageFailure":
                display = FunSDK.TS("TR_Alarm_Storage_Failure");
                break;
            case "StorageLowSpace":
            case "StorrageLowSpace":
                display = FunSDK.TS("TR_Alarm_Storage_Low_Space");
                break;
            case "StorageNotExist":
                display = FunSDK.TS("TR_Alarm_Storage_Not_Exist");
                break;
            case "SerialAlarm":
                display = FunSDK.TS("TR_Alarm_Serial");
                break;
            case "ConsSensorAlarm":
                display = FunSDK.TS("TR_Alarm_Cons_Sensor");
                break;
            case "NetIPConflict":
                display = FunSDK.TS("TR_Alarm_Net_Ip_Conflict");
                break;
            case "SpeedAlarm":
                display = FunSDK.TS("TR_Alarm_Speed");
                break;
            case "GSensorAlarm":
                display = FunSDK.TS("TR_Alarm_G_Sensor");
                break;
            case "IPCAlarm":
                display = FunSDK.TS("TR_IPC_Alarm");
                break;
            case "LocalIO":
                display = FunSDK.TS("TR_Local_Alert");
                break;
            case "CarShapeDetect":
                display = FunSDK.TS("TR_Car_Shape_Detect");
                break;

            default:

                display = szMessage;
                break;
        }
        return display;
    }

    /**
     * Does nothing without a context or intent, or while no user is logged in. The flag lets the
     * intent reach a stopped package, and an exception from startService is printed and swallowed.
     */
    public static void startPushService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if (!DataCenter.getInstance().isLoggedIn(context)) {
            return;
        }

        try {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setClass(context, AlarmPushService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPushService(Context context) {
        if (context == null) {
            return;
        }
        context.stopService(new Intent(context, AlarmPushService.class));
    }

    public static boolean isPushServiceRunning(Context context) {
        if (context == null) {
            return false;
        }
        return CommonUtils.isServiceRunning(context, AlarmPushService.class.getName());
    }

    /**
     * Persists the disabled flag, then sends the service an intent with the closeGooglePush extra.
     * Unlike startPushService, this path checks no login and catches nothing.
     */
    public static void disableGooglePush(Context context) {
        if (context == null) {
            return;
        }
        SharedPrefsHelper preferences = SharedPrefsHelper.getInstance(context);
        preferences.putBoolean("is_support_google_push", false);
        Intent intent = new Intent(context, AlarmPushService.class);
        intent.putExtra("closeGooglePush", true);
        context.startService(intent);
    }

    /**
     * The checks run in order: an empty type, a call view blocked in the cache, and a call view
     * disabled in the preferences each give false. After that, DoorLockCall, ForceDismantleAlarm
     * and RemoteCallAlarm always give true, LocalAlarm gives true only on a call channel, and
     * every other type gives false.
     */
    public static boolean shouldShowVisitor(Context context, String szMessage, String devSn, int channel) {
        if (StringUtils.isStringNULL(szMessage)) {
            return false;
        }

        if (CacheUtils.isCallViewBlocked(devSn)) {
            return false;
        }

        if (!isCallViewEnabled(context, devSn)) {
            return false;
        }


        switch (szMessage) {
            case "DoorLockCall":
                return true;
            case "LocalAlarm":
                return CacheUtils.isCallChannel(channel);
            case "ForceDismantleAlarm":
            case "RemoteCallAlarm":
                return true;
            default:
                return false;
        }

    }

    /**
     * Returns "" when the id or the type is empty; otherwise it returns the short title whether or
     * not the visitor screen opens.
     */
    public static String showVisitorCall(Context context, String devId, int channel, String msgType, String syncID, String msgId, String appContext, String appType) {
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(msgType)) {
            return "";
        }

        String alarmTitle = AlarmPushManager.getAlarmShortTitle(msgType);
        if (AlarmPushManager.shouldShowVisitor(context, msgType, devId, channel)) {
            IDRVisitorActivity.startVisitorActivity(context.getApplicationContext(), devId, syncID, msgId, appContext, appType, DataCenter.getInstance().hasIntercomPermission(devId));
            // new Handler() binds to the calling thread's Looper, so this must be called on such a
            // thread. After 1 second, a toast reports that no caller view appeared if the visitor
            // activity is not running.
            new Handler().postDelayed(() -> {
                if (!CommonUtils.isActivityRunning(context, IDRVisitorActivity.class.getName())) {
                    Toast.makeText(context,
                            FunSDK.TS("Have_No_Caller_Tip"), Toast.LENGTH_LONG)
                            .show();
                }
            }, 1000L);
        }
        return alarmTitle;
    }

    /**
     * 保存已推送token设备列表
     *
     * @param context  上下文
     * @param linkInfo 推送绑定信息
     */
    public static void saveLinkInfo(Context context, AlarmPushLinkInfo linkInfo) {
        AlarmPushStore.getInstance().saveLinkInfo(context, linkInfo);
    }

    /**
     * 批量保存推送token设备列表
     *
     * @param context   上下文
     * @param linkInfos 推送绑定信息
     */
    public static void saveLinkInfos(Context context, List<AlarmPushLinkInfo> linkInfos) {
        AlarmPushStore.getInstance().saveLinkInfos(context, linkInfos);
    }

    /**
     * 删除对应token设备列表
     *
     * @param context 上下文
     * @param devId   设备ID
     */
    public static void deleteLinkInfo(Context context, String devId) {
        AlarmPushStore.getInstance().deleteLinkInfo(context, devId);
    }

    /**
     * 批量删除对应token设备列表
     *
     * @param context 上下文
     * @param devIds  设备ID
     */
    public static void deleteLinkInfos(Context context, List<String> devIds) {
        AlarmPushStore.getInstance().deleteLinkInfos(context, devIds);
    }

    /**
     * Does nothing when info is null. Otherwise it stores info and mode in DataCenter, so that
     * managers created later pick up the same token and type, and then initialises MpsClient with
     * the packed struct.
     */
    public void initMps(SMCInitInfo info, int mode) {
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }
        if (info != null) {
            mPushType = mode;
            mPushToken = ByteCodec.decodeUtf8Text(info.st_2_token);
            DataCenter.getInstance().setSmcInitInfo(info);
            DataCenter.getInstance().setNetType(mode);
            MpsClient.Init(mSDK_ID, ByteCodec.pack(info), mode);
            EventTracker.event("event_info").put("pushType", mode);
        }
    }

    /**
     * 单独绑定某一设备
     *
     * @param context
     * @param deviceId
     */
    public void linkDevice(Context context, String deviceId, String linkToken, int otherType) {
        // Keeps the context so that the log line here and the record saved on the MPS_LINK answer
        // can run.
        mContext = context;
        doLinkDevice(deviceId, linkToken, otherType);
    }

    /**
     * Sends the caller's linkToken, whereas subscribe sends mPushToken; the answer arrives as
     * MPS_LINK.
     */
    public void doLinkDevice(String deviceId, String linkToken, int otherType) {
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }

        if (mContext != null) {
            ActionLog.log(mContext, String.format("LinkDevEx[%s]", deviceId));
        }
        MpsClient.LinkDevEx(mSDK_ID, deviceId, "", "", linkToken, "", otherType);
    }

    /**
     * The answer arrives as MPS_LINK_BATCH, where saveLinkedDevices stores the device ids the
     * answer lists.
     */
    public void linkDevicesBatch(String DevIds, String token) {
        ActionLog.log(mContext, String.format("LinkDevsBatch[%s]", DevIds));
        MpsClient.LinkDevsBatch(mSDK_ID, DevIds, token, "", "", "", "", "", 0);

    }


    /** Turns alarm pushes of devId on for this phone; devName is the name the notifications show. */
    public void subscribe(String devId, String devName, int otherType) {
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }
        // A null token is sent as an empty string rather than skipping the call.
        MpsClient.LinkDevEx(mSDK_ID, devId, "", "", mPushToken == null ? "" : mPushToken, devName, otherType);
    }

    /** Turns alarm pushes of devId off for this phone. */
    public void unsubscribe(String devId, int phoneType) {
        doUnlinkDevice(devId, phoneType);
    }

    /** Alarm pushes of the device do not reach this phone. */
    public static boolean isPushDisabled(String devSn) {
        return !isLinked(devSn);
    }

    /**
     * Keeps the context so that doUnlinkDevice can log and save the record, then delegates to it.
     */
    public void unlinkDevice(Context mContext, String mDeviceID, int token) {
        this.mContext = mContext;
        doUnlinkDevice(mDeviceID, token);
    }

    /**
     * Sends the unlink, then saves a record at once, before the answer arrives; the MPS_UNLINK
     * answer later deletes that record or flags it as failed.
     */
    public void doUnlinkDevice(String mDeviceID, int token) {
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }

        ActionLog.log(mContext, String.format("UnlinkDev[%s]", mDeviceID));
        MpsClient.UnlinkDev(mSDK_ID, mDeviceID, token);

        if (mContext != null && mPushToken != null) {
            // Holds the current token and type like a link record, but with false as the final
            // argument where the MPS_LINK handler passes true.
            AlarmPushLinkInfo linkInfo = new AlarmPushLinkInfo(mDeviceID, mPushToken,
                    mPushType != 1, mPushType, System.currentTimeMillis(), false);
            AlarmPushManager.saveLinkInfo(mContext, linkInfo);
        }

    }

    /**
     * With a stored record, it flags the record deleted and tries the abnormal unlink with the
     * stored token. A negative return falls back to a plain UnlinkDev, while success clears the
     * link flag, and the record is persisted either way. With no record, or on any exception, only
     * the plain UnlinkDev is sent.
     */
    public void forceUnlinkDevice(Context context, String devId, int phoneType) {
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }
        mContext = context;
        try {
            AlarmPushLinkInfo linkInfo = AlarmPushManager.getLinkInfo(context, devId);
            if (linkInfo != null) {
                linkInfo.setIsDelete(true);
                int nErr = MpsClient.UnlinkDevAbnormal(mSDK_ID, devId, linkInfo.getTokenId(), phoneType);
                if (nErr < 0) {
                    MpsClient.UnlinkDev(mSDK_ID, devId, phoneType);
                } else {
                    linkInfo.setIsLink(false);
                }
                AlarmPushManager.persistLinkInfo(context, linkInfo);
            } else {
                MpsClient.UnlinkDev(mSDK_ID, devId, phoneType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MpsClient.UnlinkDev(mSDK_ID, devId, phoneType);
        }
    }

    /**
     * 解绑设备
     */
    @SuppressLint("DefaultLocale")
    public void unlinkAllDevices(Context context, ResultCallback callback) {
        // Without a token nothing is sent, and the callback is told true straight away.
        if (mPushToken == null) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }
        mContext = context;
        // Resets the shared counter and starts the retry sequence at pass 1 before any request is
        // sent.
        completeCount.set(0);
        mReTryStatus = 1;
        // 解绑设备
        List<SDBDeviceInfo> deviceList = DataCenter.getInstance().getDeviceInfos();
        if (deviceList != null) {
            SDBDeviceInfo device;
            // Chunk size. Example: a list of 450 entries sends two batches inside the loop at
            // entries 200 and 400, and one of 50 after it, so completeCount becomes 3 and the
            // callback waits for three batch answers.
            int nUnLinkSize = 200;
            StringBuffer buffer = new StringBuffer();//分号分隔的字符串，解绑的设备关联字符串
            int nIndex = 0;
            int nSeq = 0;
            if (mPushCallbacks == null) {
                mPushCallbacks = new HashMap<>();
            }

            // Without a callback the seq stays 0 and no callback is stored, so a batch answer
            // finds nothing to notify.
            if (callback != null) {
                nSeq = callback.hashCode();
                mPushCallbacks.put(nSeq, callback);
            }
            for (int index = 0, iSize = deviceList.size(); index < iSize; index++) {
                device = deviceList.get(index);
                if (device != null) {
                    if (CommonUtils.isValidDevSn(device.getSN())) {
                        buffer.append(device.getSN()).append(";");
                    } else {
                        // A serial that fails the validity check is unlinked on its own and kept
                        // out of the batch string. Its answer comes back as MPS_UNLINK.
                        MpsClient.UnlinkDev(mSDK_ID, device.getSN(), 0);
                    }
                }
                // Counts every list entry, including null and invalid ones, so a batch can carry
                // fewer than 200 serials.
                nIndex++;
                if (nIndex >= nUnLinkSize) {
                    completeCount.incrementAndGet();
                    FunSDK.Log("unLinkAlarmSns = " + buffer);
                    MpsClient.UnLinkDevsBatch(mSDK_ID, buffer.toString(), mPushToken == null ? "" : mPushToken, 0, nSeq);
                    buffer = new StringBuffer();
                    nIndex = 0;
                }
            }
            // Sends the remainder that did not fill a full chunk.
            if (buffer.length() > 0) {
                completeCount.incrementAndGet();
                FunSDK.Log("unLinkAlarmSns = " + buffer);
                MpsClient.UnLinkDevsBatch(mSDK_ID, buffer.toString(), mPushToken == null ? "" : mPushToken, 0, nSeq);
                System.out.println("unlink:3" + buffer.toString());
            }
        }
        ActionLog.log(context, String.format("UnLinkDevsBatch[%d]", completeCount.get()));

        // When no batch was sent, the unlink counts as done and the callback gets true
        // immediately.
        if (completeCount.get() == 0 && callback != null) {
            callback.onResult(true);
        }
    }

    //SDK接口回调
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Saves a record with final flag true for the device in msgContent.str whenever a
            // context and token exist, whatever result code arg1 holds. It also warns first if
            // notifications are turned off.
            case EUIMSG.MPS_LINK: {
                ActionLog.log(mContext, String.format("LinkDev[%s]:%d", msgContent.str, msg.arg1));
                if (mContext != null) {
                    if (mPushToken != null) {
                        if (!NotificationUtil.isNotificationEnabled(mContext)) {
                            //弹出提示框
                            DialogHelper.showNotificationPermissionDialog(FunSDK.TS("TR_Open_Notification_Permission_Tips"), FunSDK.TS("Can_Not_Show_Alarm_Notification"));
                        }

                        AlarmPushLinkInfo linkInfo = new AlarmPushLinkInfo(msgContent.str,
                                mPushToken, mPushType != 1, mPushType, System.currentTimeMillis(), true);
                        AlarmPushManager.saveLinkInfo(mContext, linkInfo);
                    }
                }
            }
            break;
            case EUIMSG.MPS_UNLINK: {
                Context context = this.mContext;
                if (context != null) {
                    ActionLog.log(context, String.format("UnLinkDev[%s]:%d", msgContent.str, msg.arg1));
                }
                // A non-negative result deletes the stored record, and a negative one flags it
                // failed for retryUnlinkFailed.
                if (msg.arg1 >= 0) {
                    AlarmPushManager.deleteLinkInfo(this.mContext, msgContent.str);
                } else {
                    AlarmPushManager.markUnlinkFailed(mContext, msgContent.str);
                }

                // Single unlinks share the batch counter. When the counter reaches zero or below,
                // the callback stored under the answer's seq gets true.
                if (completeCount.decrementAndGet() <= 0) {
                    if (mPushCallbacks != null) {
                        ResultCallback mLinkCallback = null;
                        mLinkCallback = mPushCallbacks.get(msgContent.seq);
                        if (mLinkCallback != null) {
                            mLinkCallback.onResult(true);
                        }
                    }
                }
                ActionLog.log(mContext, String.format("UnLinkDevResult[%d]", completeCount.get()));
            }
            break;
            // Shows the notification warning when notifications are off, then saves records only
            // when arg1 is non-negative.
            case EUIMSG.MPS_LINK_BATCH: {
                ActionLog.log(mContext, String.format("LinkDevs[%s]:%d", msgContent.str, msg.arg1));
                if (!NotificationUtil.isNotificationEnabled(mContext)) {
                    //弹出提示框
                    DialogHelper.showNotificationPermissionDialog(FunSDK.TS("TR_Open_Notification_Permission_Tips"), FunSDK.TS("Can_Not_Show_Alarm_Notification"));
                }
                saveLinkedDevices(msgContent.str, msg.arg1 >= 0);
            }
            break;
            case EUIMSG.MPS_UNLINK_BATCH: {
                ActionLog.log(mContext, String.format("UnLinkDevs[%s]:%d", msgContent.str, msg.arg1));
                // Runs first so that the failed flags are stored before retryUnlinkFailed reads
                // them.
                handleUnlinkResult(msgContent.str, msg.arg1 >= 0);
                // Once every pending batch has answered, the callback gets false if pass 3 has
                // been reached; otherwise the failed devices are retried. The retry itself reports
                // true when no record is flagged failed.
                if (completeCount.decrementAndGet() <= 0) {
                    if (mPushCallbacks != null) {
                        ResultCallback mLinkCallback = null;
                        mLinkCallback = mPushCallbacks.get(msgContent.seq);
                        if (mLinkCallback != null) {
                            if (mReTryStatus >= 3) {
                                mLinkCallback.onResult(false);
                            } else {
                                retryUnlinkFailed(mContext, mLinkCallback);
                            }
                        }
                    }
                }
                ActionLog.log(mContext, String.format("UnLinkDevsBatchResult[%d,%s,%d]", msg.arg1, msgContent.str, completeCount.get()));
            }
            break;
            default:
                break;
        }
        // Forwarding happens after the local handling, so the listener sees the records already
        // updated.
        if (mListener != null) {
            mListener.OnFunSDKResult(msg, msgContent);
        }
        return 0;
    }

    /**
     * 将绑定的设备token存到本地
     *
     * @param aDevSNs
     * @param result
     */
    public final void saveLinkedDevices(String aDevSNs, boolean result) {
        // Example: "A;B;" splits into A and B, since String.split drops trailing empty strings.
        // When result is false the list stays empty and an empty list is saved.
        if (!StringUtils.isStringNULL(aDevSNs)) {
            List<String> devLinkedList = Arrays.asList(aDevSNs.split(";"));
            List<AlarmPushLinkInfo> linkedInfos = new ArrayList<>();
            for (String devId : devLinkedList) {
                if (result) {
                    AlarmPushLinkInfo linkInfo = new AlarmPushLinkInfo(devId,
                            mPushToken, mPushType != 1
                            , mPushType, System.currentTimeMillis(), true);
                    linkedInfos.add(linkInfo);
                }
            }

            AlarmPushManager.saveLinkInfos(mContext, linkedInfos);
        }
    }

    /**
     * 重新解绑
     *
     * @param context
     * @param callback
     */
    public void retryUnlinkFailed(Context context, ResultCallback callback) {
        // Re-sends only the stored records flagged unlink-failed, with the same token and seq
        // scheme as unlinkAllDevices. It resets completeCount and advances mReTryStatus first.
        if (mSDK_ID == 0) {
            mSDK_ID = FunSDK.GetId(mSDK_ID, this);
        }
        // 解绑设备
        List<AlarmPushLinkInfo> linkInfos = getAllLinkInfos(context);
        completeCount.set(0);
        mReTryStatus++;
        if (linkInfos != null) {
            StringBuffer builder = new StringBuffer();//分号分隔的字符串，解绑的设备关联字符串
            int nUnLinkSize = 200;
            int nUnLinkDev = 0;
            int nSeq = 0;
            if (mPushCallbacks == null) {
                mPushCallbacks = new HashMap<>();
            }
            if (callback != null) {
                nSeq = callback.hashCode();
                mPushCallbacks.put(nSeq, callback);
            }
            for (AlarmPushLinkInfo linkInfo : linkInfos) {
                if (linkInfo != null && linkInfo.getIsUnLinkFailed()) {
                    if (CommonUtils.isValidDevSn(linkInfo.getDevId())) {
                        builder.append(linkInfo.getDevId()).append(";");
                    } else {
                        MpsClient.UnlinkDev(mSDK_ID, linkInfo.getDevId(), 0);
                    }
                }
                // Counts every stored record, not only the flagged ones, so a chunk can hold fewer
                // than 200 serials.
                nUnLinkDev++;
                if (nUnLinkDev >= nUnLinkSize) {
                    completeCount.incrementAndGet();
                    FunSDK.Log("unLinkAlarmSns = " + builder);
                    MpsClient.UnLinkDevsBatch(mSDK_ID, builder.toString(), mPushToken == null ? "" : mPushToken, 0, nSeq);
                    builder = new StringBuffer();
                    nUnLinkDev = 0;
                }
            }

            // Sends the remainder that did not fill a full chunk.
            if (builder.length() > 0) {
                completeCount.incrementAndGet();
                FunSDK.Log("unLinkAlarmSns = " + builder);
                MpsClient.UnLinkDevsBatch(mSDK_ID, builder.toString(), mPushToken == null ? "" : mPushToken, 0, nSeq);
                System.out.println("unlink:3" + builder.toString());
            }
        }

        // With nothing flagged, no batch is sent and the callback gets true.
        if (completeCount.get() == 0 && callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * 删除已成功解绑和重新解绑失败的设备
     *
     * @param devIds
     * @param result
     */
    public final void handleUnlinkResult(String devIds, boolean result) {
        // devIds are the serials the batch answer returned. On pass 1, each valid serial in
        // DataCenter's device list that is missing from them is flagged failed; on later passes
        // the comparison runs over the stored records instead. The returned serials' records are
        // then deleted.
        if (!StringUtils.isStringNULL(devIds)) {
            List<String> devUnLinkList = Arrays.asList(devIds.split(";"));
            if (mReTryStatus == 1) {
                List<SDBDeviceInfo> deviceList = DataCenter.getInstance().getDeviceInfos();
                if (deviceList != null) {
                    for (SDBDeviceInfo device : deviceList) {
                        if (CommonUtils.isValidDevSn(device.getSN())
                                && !devUnLinkList.contains(device.getSN())) {
                            AlarmPushManager.markUnlinkFailed(mContext, device.getSN());
                        }
                    }
                }
            } else {
                List<AlarmPushLinkInfo> linkInfos = getAllLinkInfos(mContext);
                if (linkInfos != null) {
                    for (AlarmPushLinkInfo unlinkInfo : linkInfos) {
                        if (!devUnLinkList.contains(unlinkInfo.getDevId())) {
                            AlarmPushManager.markUnlinkFailed(mContext, unlinkInfo.getDevId());
                        }
                    }
                }
            }
            AlarmPushManager.deleteLinkInfos(mContext, devUnLinkList);
        } else {
            // An empty answer flags every device in the list as failed on pass 1; on later passes
            // it changes nothing.
            if (mReTryStatus == 1) {
                List<SDBDeviceInfo> deviceList = DataCenter.getInstance().getDeviceInfos();
                if (deviceList != null) {
                    for (SDBDeviceInfo device : deviceList) {
                        AlarmPushManager.markUnlinkFailed(mContext, device.getSN());
                    }
                }
            }
        }
    }

    /**
     * Unregisters from FunSDK and zeroes the id, so a later request method obtains a new one
     * through GetId.
     */
    public void release() {
        if (mSDK_ID != 0) {
            FunSDK.UnRegUser(mSDK_ID);
            mSDK_ID = 0;
        }
    }

    /**
     * Receives true when there is nothing to unlink or no record is left flagged failed, and false
     * once the retries have run out.
     */
    public static interface ResultCallback {
        public void onResult(boolean result);
    }
}
