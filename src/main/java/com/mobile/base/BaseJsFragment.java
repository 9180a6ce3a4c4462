/*
 * Exposes native methods to web pages through a JavaScript bridge, so page script can query device
 * and account data, report order results and open native screens. onCreateContentView must run
 * first: it obtains the SDK handle and builds the DeviceEventListener and AlarmPushManager helpers
 * that several bridge methods use, and onDetach releases them. Bridge methods that pick a device
 * store its id in the shared devId and chnId fields, and openCloudMessage reuses the last stored
 * id when its argument is null or cannot be parsed. A finished order can start a motion-detection
 * config read whose reply arrives in OnFunSDKResult, which turns detection on when it is off.
 */
package com.mobile.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ChannelInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.entity.H5DevListBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.adddevice.GoogleScanQRCodeActivity;
import com.sydevia.activity.alarm.view.AlarmPicVideoShowActivity;
import com.sydevia.activity.alarm.view.AlarmPicVideoShowPortraitActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.OrderResultBean;
import com.sydevia.devset.DevIntelligentAlertActivity;
import com.sydevia.devset.alarm.view.DevAlarmPushSetActivity;
import com.sydevia.devset.alarm.view.DevPushSetActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertSetActivity;

import app.alarm.push.AlarmPushManager;
import app.base.BaseActivity;
import app.codec.ByteCodec;
import app.devicelist.share.DeviceEventListener;
import app.dialog.CalendarDialog;
import app.dialog.DialogHelper;
import app.misc.DeviceTypeUtil;
import app.misc.NotificationUtil;
import app.misc.NotificationUtils;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.net.api.ApiFactory;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.runtime.context.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseJsFragment extends BaseFragment implements DeviceEventListener.Callback, CalendarDialog.DateSelectListener, IFunSDKResult {

    /**
     * Handle returned by FunSDK.GetId in onCreateContentView; passed to the DevGetConfigByJson and
     * DevSetConfigByJson calls in this class.
     */
    public int funSdkId;


    /**
     * Last device id chosen by a bridge call; openAlarmSettings, openCloudMessage and
     * openCloudPlayBack all overwrite it.
     */
    public String devId;
    /**
     * Channel id taken from the page's JSON when it has a chnId key; otherwise it keeps its
     * previous value, which starts at 0.
     */
    public int chnId;
    /**
     * Created in onCreateContentView and released in onDetach; used by notifyOrderResult to link a
     * device for alarm push.
     */
    public AlarmPushManager jsHelper;
    /**
     * Created in onCreateContentView with this fragment as its callback, and released in onDetach.
     */
    public DeviceEventListener jsPresenter;
    @JavascriptInterface
    public void back() {
    }
    /**
     * Returns 0 when DataCenter reports the device as unknown and 1 otherwise. For an unknown
     * device that is in the list and online, it posts jsPresenter.open to the main looper. An
     * unknown device that is missing or offline gets a long toast instead.
     */
    @JavascriptInterface
    public int checkDevLogin(final String devId) {
        if (DataCenter.getInstance().isUnknownDevice(getContext(), devId)) {
            SDBDeviceInfo sdbDevice = DataCenter.getInstance().findDeviceInfo(devId);
            if (sdbDevice != null && sdbDevice.isOnline) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        jsPresenter.open(devId, true);
                    }
                });
            } else {
                Toast.makeText(getContext(), FunSDK.TS("TR_First_to_login_tips") + "\n" + FunSDK.TS("Device_NotExist"), Toast.LENGTH_LONG).show();
            }
            return 0;
        }
        return 1;
    }
    @JavascriptInterface
    public void closeWindow() {
        finishWindow();
    }
    public void finishWindow() {

    }
    @JavascriptInterface
    public void payPalCard(int payId) {
    }
    @JavascriptInterface
    public void setEnableRefresh(boolean enable) {
    }
    @JavascriptInterface
    public void setTopBottomBar(String jsonString) {
    }
    /**
     * The error code is not read; any call shows the same confirm dialog, and pressing confirm
     * posts MessageEvent(3) on the default EventBus.
     */
    @JavascriptInterface
    public void accessTokenError(int error) {
        DialogHelper.showConfirmDialogSimple(this.getContext(), FunSDK.TS("TR_Login_token_error_tips"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(3));
            }
        });
    }
    /**
     * Returns the same literal string whatever token is passed.
     */
    @JavascriptInterface
    public String getDevInfo(String systemEncToken) {
        return "getDevInfo";
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment, as the IFunSDKResult, under the returned id, so SDK replies to
        // calls made with funSdkId come back to OnFunSDKResult.
        funSdkId = FunSDK.GetId(funSdkId, this);
        jsPresenter = new DeviceEventListener(this);
        jsHelper = new AlarmPushManager(getContext(), this);
        return super.onCreateContentView(inflater, container, savedInstanceState);
    }
    /**
     * The argument is not used. The fastjson JSONObject is a Map, so Gson writes it as a plain
     * object, for example {"phonePushNotifyPermission":true}.
     */
    @JavascriptInterface
    public String getAlarmPushInfo(String notifyParamsStr) {
        //获取手机推送权限开关状态
        boolean phonePushNotifyPermission = NotificationUtil.areNotificationsEnabled(getContext());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phonePushNotifyPermission", phonePushNotifyPermission);
        String data = new GsonBuilder().create().toJson(jsonObject);
        return data;
    }

    /**
     * Builds the stored login for a device: "u" is the local user name, or "admin" when none is
     * stored, and "p" is the local password. Both are encrypted with FunSDK.EncAesEcb128.
     * "adminToken" is added only when a non-empty local token exists.
     */
    @JavascriptInterface
    public String getDeviceBySn(String sn) {

        JSONObject jsonObject = new JSONObject();
        String userName = FunSDK.DevGetLocalUserName(sn);
        userName = TextUtils.isEmpty(userName) ? "admin" : userName;
        jsonObject.put("u", FunSDK.EncAesEcb128(userName, "YOUR_AES_KEY"));
        jsonObject.put("p", FunSDK.EncAesEcb128(
                FunSDK.DevGetLocalPwd(sn),
                "YOUR_AES_KEY"));

        String token = FunSDK.DevGetLocalEncToken(sn);
        if (!TextUtils.isEmpty(token)) {
            jsonObject.put("adminToken", token);
        }

        return jsonObject.toString();
    }



    @JavascriptInterface
    public String getLoginUid() {
        // With no user info, this returns {"uid":""} rather than failing.
        XMUserInfoBean userInfo = DataCenter.getInstance().getUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", userInfo == null ? "" : userInfo.getUserId());
        return jsonObject.toString();
    }

    /**
     * 获取支持云服务的设备接口
     */
    @JavascriptInterface
    public String getSupportCloudServerDevList() {
        // Blocks the calling bridge thread until every device has answered the ability query or
        // ApiFactory.TIME_OUT seconds have passed, then returns app info plus the devices that
        // support the service as Gson JSON.
        H5DevListBean h5DevListBean = new H5DevListBean();
        h5DevListBean.setAppName(CommonUtils.getAppName(getContext()));
        h5DevListBean.setAppVersion(CommonUtils.getVersionName(getContext()) + "(" + CommonUtils.getVersionCode(getContext()) + ")");
        h5DevListBean.setPackageName(CommonUtils.getPackageName(getContext()));

        XMUserInfoBean userInfo = DataCenter.getInstance().getUserInfo();
        h5DevListBean.setUserId(userInfo == null ? null : userInfo.getUserId());

        // Synchronized because the ability callbacks may add to it from other threads while this
        // thread waits.
        List<H5DevListBean.DevBean> devList = Collections.synchronizedList(new ArrayList<>());

        List<SDBDeviceInfo> deviceInfos = DataCenter.getInstance().getDeviceInfos();
        // 每台设备的能力集回调都到了再返回列表
        CountDownLatch answered = new CountDownLatch(null == deviceInfos ? 0 : deviceInfos.size());
        if (null != deviceInfos && deviceInfos.size() > 0) {
            for (SDBDeviceInfo devInfo : deviceInfos) {
                if (devInfo.isSharedDev()) {
                    answered.countDown();
                    continue;
                }
                //判断设备是否支持服务接口能力集
                ChannelInfoManager.getInstance().queryAbility(getContext(), devInfo.getSN(), "xmc.service.support", false, new OnDetectionResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        System.out.println("SysAbilityManager:" + devInfo.getSN() + " -> " + result);
                        // Only a true result adds an entry. The id, name and type come from the
                        // device record, the OEM id is looked up in DataCenter by the decoded id,
                        // and state is 1 when online, 0 otherwise.
                        if (result) {
                            H5DevListBean.DevBean devBean = new H5DevListBean.DevBean();
                            devBean.setDevId(ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                            devBean.setDevName(ByteCodec.decodeUtf8Text(devInfo.st_1_Devname));
                            devBean.setDevType(devInfo.st_7_nType);
                            String oemId = DataCenter.getInstance().getStringParam(ByteCodec.decodeUtf8Text(devInfo.st_0_Devmac));
                            devBean.setOemId(oemId);
                            devBean.setDevState(devInfo.isOnline ? 1 : 0);
                            List<ChannelInfoBean> chnInfos = devInfo.getChnInfos();
                            // The channel list stays unset when the device reports no channels.
                            if (null != chnInfos && !chnInfos.isEmpty()) {
                                List<H5DevListBean.ChnBean> list = new ArrayList<>();
                                for (ChannelInfoBean chnInfo : chnInfos) {
                                    list.add(new H5DevListBean.ChnBean(chnInfo.getChnId(), chnInfo.getChnState()));
                                }
                                devBean.setChnList(list);
                            }
                            devList.add(devBean);
                        }
                        answered.countDown();
                    }
                });
            }
        }
        try {
            // The return value is ignored. After a timeout, the list holds whichever devices had
            // answered by then.
            answered.await(ApiFactory.TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A copy is serialized, so callbacks that arrive after the timeout cannot change the
        // returned JSON.
        h5DevListBean.setDevList(new ArrayList<>(devList));
        String data = new GsonBuilder().create().toJson(h5DevListBean);
        return data;
    }

    /**
     * 通知订单结果
     */
    @JavascriptInterface
    public void notifyOrderResult(String jsonString) {
        // The device steps run only when the JSON has a devId. The cloud-disk check below runs for
        // every payload.
        JSONObject jsonObject = JSON.parseObject(jsonString);
        if (jsonObject != null
                && jsonObject.containsKey("devId")) {
            String devId = jsonObject.getString("devId");

            /** 能力集重新获取 **/
            ChannelInfoManager.getInstance().getConfig(mContext, devId, true, new OnDetectionResultCallback<Map<String, Object>>() {
                @Override
                public void onResult(Map<String, Object> map) {

                }
            }, "xmc.service");

            //能力集模糊判断处理
            if (jsonObject.containsKey("orderState")
                    && "finish".equals(jsonObject.getString("orderState"))) {
                SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(devId);
                if (deviceInfo != null) {
                    // Devices matching any of these three type checks skip the motion-detection
                    // read below.
                    boolean hasCapability = (DeviceTypeUtil.isSpecialType(deviceInfo.st_7_nType)
                            || DeviceTypeUtil.isSpecialDevice(mContext, deviceInfo.getSN())
                            || DeviceTypeUtil.isCloudChannelDevice(mContext, deviceInfo.getSN()));
                    if (DataCenter.getInstance().hasModifyConfigPermission(deviceInfo.getSN())
                            && !hasCapability) {
                        // Sends devId.hashCode() as the sequence number so OnFunSDKResult can find
                        // the device again through findDeviceInfoByHash.
                        FunSDK.DevGetConfigByJson(funSdkId, devId, "Detect.MotionDetect", 1024, 0, 8000, devId.hashCode());
                    }
                    // Relinks when the saved flag is missing or AlarmPushManager reports the
                    // device as not linked. For device "abc", the flag key is "device_push_abc"
                    // and the status key is "device_subscribe_status_abc".
                    if (DataCenter.getInstance().hasAlarmPushPermission(devId)
                            && (!SharedPrefsHelper.getInstance(getContext()).getBoolean("device_push_" + devId, false)
                            || !AlarmPushManager.isLinked(devId))) {
                        jsHelper.doLinkDevice(devId, deviceInfo.getDevName(), 0);
                        SharedPrefsHelper.getInstance(getContext()).putBoolean("device_push_" + devId, true);
                        SharedPrefsHelper.getInstance(getContext()).putInt("device_subscribe_status_" + devId, 2);
                    }
                }
            }
        }


        // A null payload or a missing classifyId or orderState makes these calls throw. The catch
        // logs the exception, so the switch is set only for a finished "xmc.cloud.disk" order.
        try {
            Gson gson = new Gson();
            OrderResultBean orderResultBean = gson.fromJson(jsonString, OrderResultBean.class);
            //当分类id为xmc.cloud.disk 且订单状态为finish时，表示云盘订阅成功

            if (orderResultBean.getClassifyId().equals("xmc.cloud.disk") && orderResultBean.getOrderState().equals("finish")) {
                SharedPrefsHelper.getInstance(MyApplication.getInstance()).putBoolean("cloud_enable_swtich", true);
                Log.e("tag1", "购买云盘成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null checks cover a detach without onCreateContentView having run.
        if (jsHelper != null) {
            jsHelper.release();
        }
        if (jsPresenter != null) {
            jsPresenter.release();
        }

    }
    @JavascriptInterface
    public void openAlarmSettings(String jsonObjString) {
        if (jsonObjString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(jsonObjString);
                if (jsonObject != null) {
                    if (!jsonObject.containsKey("devId")) {
                        return;
                    }
                    this.devId = jsonObject.getString("devId");
                    SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(devId);
                    if (deviceInfo != null) {
                        if (deviceInfo.isOnline) {
                            DataCenter.getInstance().setCurrentDevId(devId);
                            if (!DeviceTypeUtil.isSpecialType(deviceInfo.st_7_nType)
                                    && !DeviceTypeUtil.isSpecialDevice(getContext(), deviceInfo.getSN())
                                    && !DeviceTypeUtil.isCloudChannelDevice(getContext(), deviceInfo.getSN())) {
                                if (CacheUtils.isSleepyType(deviceInfo.st_7_nType)) {
                                    // A sleepy device whose wake-up is blocked gets only a toast.
                                    // Otherwise door locks open the door lock notice screen and
                                    // other sleepy devices open the intelligent alert screen.
                                    if (CloudSessionHelper.isWakeUpBlocked(deviceInfo.getSN()))
                                        Toast.makeText(getContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                    else {
                                        if (CacheUtils.isDoorLockType(deviceInfo.st_7_nType)) {
                                            DoorLockNoticeActivity.start(getContext(), true);
                                        } else {
                                            DevIntelligentAlertActivity.start(getContext(), true);
                                        }
                                    }
                                } else {
                                    // Users who may modify config get the full alarm push
                                    // settings. Others get the push settings screen.
                                    if (deviceInfo.hasPermissionModifyConfig()) {
                                        Intent intent = new Intent(getContext(), DevAlarmPushSetActivity.class);
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(getContext(), DevPushSetActivity.class));
                                    }
                                }

                            } else {
                                // The same permission split applies to special-type devices, but
                                // the full screen is the smart alert one.
                                if (deviceInfo.hasPermissionModifyConfig()) {
                                    Intent intent = new Intent(getContext(), WbsSmartAlertSetActivity.class);
                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(getContext(), DevPushSetActivity.class));
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), FunSDK.TS("EE_DVR_CONNECT_DEVICE_ERROR"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @JavascriptInterface
    public void openCloudMessage(String jsonObjString) {
        if (jsonObjString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(jsonObjString);
                if (jsonObject != null) {
                    if (!jsonObject.containsKey("devId")) {
                        return;
                    }
                    this.devId = jsonObject.getString("devId");
                    if (jsonObject.containsKey("chnId")) {
                        this.chnId = jsonObject.getIntValue("chnId");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the devId field, so a null or unparsable argument opens the last stored device. The
        // portrait check picks which alarm picture/video screen opens, and cloudState is always
        // sent as 1.
        SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(devId);
        if (deviceInfo != null) {
            Intent intent;
            if (DeviceTypeUtil.isPortraitDevice(getActivity(), devId)) {
                intent = new Intent(getActivity(), AlarmPicVideoShowPortraitActivity.class);
            } else {
                intent = new Intent(getActivity(), AlarmPicVideoShowActivity.class);
            }
            intent.putExtra("devId", devId);
            intent.putExtra("devType", deviceInfo.st_7_nType);
            intent.putExtra("cloudState", 1);
            startActivity(intent);
        }

    }
    @JavascriptInterface
    public void openCloudPlayBack(String jsonObjString) {
        // Only stores devId and, when present, chnId in the shared fields. Nothing is opened here.
        if (jsonObjString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(jsonObjString);
                if (jsonObject != null) {
                    if (!jsonObject.containsKey("devId")) {
                        return;
                    }
                    this.devId = jsonObject.getString("devId");
                    if (jsonObject.containsKey("chnId")) {
                        this.chnId = jsonObject.getIntValue("chnId");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @JavascriptInterface
    public void openPhoneSysSettings(String jsonObjString) {
        if (jsonObjString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(jsonObjString);
                // A payload that parses to null throws here, and the catch logs it. Only the
                // "phonePushNotifyPermission" setting name opens anything.
                if (jsonObject.containsKey("settingName")) {
                    if ("phonePushNotifyPermission".equals(jsonObject.getString("settingName"))) {
                        //手机推送通知权限
                        NotificationUtils.openNotificationSettings(AppContext.get());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @JavascriptInterface
    public void openQRScan() {
        // Posted to the main looper so the activity starts on the UI thread. Request code 8
        // identifies this scan in the result callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), GoogleScanQRCodeActivity.class);
                startActivityForResult(intent, 8);
            }
        });
    }
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG: {
                // 移动侦测配置未开启时自动开启
                if (msg.arg1 >= 0) {
                    if ("Detect.MotionDetect".equals(ex.str)) {
                        if (ex.pData != null) {
                            HandleConfigData<AlarmInfoBean> config = new HandleConfigData<>();
                            String json = ByteCodec.decodeUtf8Text(ex.pData);
                            if (config.getDataObj(json, AlarmInfoBean.class)) {
                                AlarmInfoBean checkAlarm = config.getObj();
                                if (!checkAlarm.Enable) {
                                    checkAlarm.Enable = true;
                                    // The sequence is the devId.hashCode() sent by
                                    // notifyOrderResult. If no device matches, the enabled config
                                    // is not sent.
                                    SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfoByHash(ex.seq);
                                    if (deviceInfo != null) {
                                        // The payload is built under the channel-suffixed config
                                        // name and sent with sequence -1.
                                        FunSDK.DevSetConfigByJson(funSdkId, deviceInfo.getSN(), "Detect.MotionDetect",
                                                config.getSendData(BaseActivity.appendChannelSuffix("Detect.MotionDetect"), checkAlarm),
                                                0, 8000, -1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
        return 0;
    }
}
