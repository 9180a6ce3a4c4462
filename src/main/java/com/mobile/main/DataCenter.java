/*
 * Holds process-wide app state in one shared instance: the logged-in user, the selected device and
 * channel, the login type and access token, push and alarm data, and the list of known devices.
 * The device list is rebuilt from a byte array of fixed-size records, and most lookups, permission
 * checks and shared-device updates scan that same list by comparing the decoded st_0_Devmac field.
 * Group device lists come from a cloud request and are cached per pid. Per-device channel state
 * and system info sit in maps keyed by device id, while hardware, software and fisheye facts are
 * read from shared preferences. Many short methods near the end are second names that forward to
 * the main getters and setters.
 */
package com.mobile.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.Mps.SMCInitInfo;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.XMUserInfoBean;
import com.lib.sdk.bean.alarm.AlarmInfo;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.lib.sdk.entity.AlarmInfoMapEntity;
import com.lib.sdk.entity.PushDeviceInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.sydevia.data.DownloadInfo;
import com.sydevia.data.GroupDeviceListResp;
import com.sydevia.manager.request.BaseResponse;
import com.sydevia.manager.request.RequestCallBack;

import app.base.state.ChannelState;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.core.stats.EventTracker;
import app.core.feature.group.GroupDeviceManager;
import app.misc.ConfigManager;
import app.core.net.api.ApiFactory;
import app.alarm.push.request.CloudApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import retrofit2.Response;

/**
 * 数据中心
 */
public class DataCenter {
    /**
     * The single shared instance; it stays null until getInstance first runs.
     */
    public static DataCenter instance;

    /**
     * Only deviceInfos, devStates, systemInfos, flagMap and groupDevices are created here; every
     * other collection field stays null until set, or until a lazy getter such as getDownloadInfos
     * or getPushDevices creates it.
     */
    public DataCenter() {
        deviceInfos = new ArrayList<>();

        devStates = new HashMap<>();

        systemInfos = new HashMap<>(4);
        flagMap = new TreeMap<>();
        groupDevices = new HashMap<>();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * the public instance field is not reassigned elsewhere.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * Returns the current user's id, or an empty string when no user info is stored or reading it
     * throws.
     */
    public static String getUserId() {
        try {
            XMUserInfoBean userInfo = getInstance().getUserInfo();
            if (userInfo != null) {
                return userInfo.getUserId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a one-key JSON object, for example {"uid":"abc"} for user id abc; with no user the
     * uid value is an empty string, and any exception gives an empty string instead of JSON.
     */
    public static String getUserIdJson() {
        try {
            XMUserInfoBean userInfo = getInstance().getUserInfo();
            JSONObject json = new JSONObject();
            json.put("uid", userInfo == null ? "" : userInfo.getUserId());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does nothing when no device is selected. The cached device entry's channel is set to null
     * before the SDK logout call, so later code reading that entry no longer sees a channel from
     * the old session.
     */
    public void logoutCurrentDevice(int iSeq, int msgId) {
        if (null == currentDevId) {
            return;
        }
        SDBDeviceInfo sdbDeviceInfo = DataCenter.getInstance().findDeviceInfo(currentDevId);
        if (sdbDeviceInfo != null) {
            sdbDeviceInfo.setChannel(null);
        }
        FunSDK.DevLogout(iSeq, currentDevId, msgId);
    }

    /**
     * Created on first use by getPushDevices; it stays null until that call.
     */
    public Vector<PushDeviceInfo> pushDevices;
    /**
     * Paired with nameList and replaced together with it by setChannelData.
     */
    public int[] valueList;
    public String[] nameList;
    public NetWorkWiFiBean netWorkWiFiBean;
    // 设备对象引用
    public List<SDBDeviceInfo> deviceInfos;

    // 缓存平台请求的分组信息
    public HashMap<String, GroupDeviceListResp> groupDevices;
    // 用户信息
    public XMUserInfoBean userInfo;
    /**
     * Only set through setBitmap; nothing shown here reads it.
     */
    public Bitmap bitmap;
    // 当前选中的设备SN
    public String currentDevId;
    /**
     * Starts as an empty string rather than null, so getLoginUserName returns "" before any login.
     */
    public String loginUserName = "";
    /**
     * Set directly, or by setDeviceId when ConfigManager accepts the id; getDefaultDevType and
     * setCurDevType also go through this field.
     */
    public int deviceType;
    /**
     * Also backs getSnAddDevId and setSnAddDevId, so writing either name overwrites the other.
     */
    public String sessionKey;
    public String deviceId;
    public String countryCode;
    public String serverAddress = "";
    public AlarmInfoBean alarmBean;
    public int channelIndex;
    /**
     * Only read through isReady; nothing shown here sets it.
     */
    public boolean ready;
    /**
     * Zero means not loaded yet: getLastLoginType then reads the value stored in shared
     * preferences.
     */
    public int lastLoginType;
    public String loginAccount;
    /**
     * Volatile so that setAccessToken, which takes no lock, is seen by getAccessToken, which reads
     * it under the instance lock.
     */
    public volatile String accessToken;
    //网络类型
    public int netType = 0;
    /**
     * A TreeMap, so iterating the flags visits them in ascending key order.
     */
    public TreeMap<Integer, Boolean> flagMap;
    //消息推送信息
    public PushMsgBean pushMsgBean;
    public ConsumerSensorAlarm sensorAlarm;
    public SMCInitInfo smcInitInfo;
    public List<AlarmInfoMapEntity> alarmMapEntities;
    public List<AlarmInfo> alarmInfos;
    public List<DownloadInfo> downloadInfos;
    public List<ScanResult> scanResults;
    // 按键存储的字符串参数
    public HashMap<String, String> stringParams;
    // 按键存储的整型参数
    public HashMap<String, Integer> integerParams;
    // 每个设备的通道状态
    public HashMap<String, ChannelState> devStates;
    /**
     * Created with initial capacity 4 and filled by putSystemInfo; null info values are never
     * stored.
     */
    public Map<String, SystemInfoBean> systemInfos;
    public SDK_CONFIG_NET_COMMON_V2 netCommonConfig;


    public SDK_CONFIG_NET_COMMON_V2 getNetCommonConfig() {
        return netCommonConfig;
    }

    public void setNetCommonConfig(SDK_CONFIG_NET_COMMON_V2 netCommonConfig) {
        this.netCommonConfig = netCommonConfig;
    }

    public NetWorkWiFiBean getNetWorkWiFiBean() {
        return netWorkWiFiBean;
    }

    public void setNetWorkWiFiBean(NetWorkWiFiBean netWorkWiFiBean) {
        this.netWorkWiFiBean = netWorkWiFiBean;
    }

    /**
     * Returns the live map itself, so callers' changes land in the shared state.
     */
    public TreeMap<Integer, Boolean> getFlagMap() {
        return flagMap;
    }

    public void setPushMsgBean(PushMsgBean pushMsgBean) {
        this.pushMsgBean = pushMsgBean;
    }

    public PushMsgBean getPushMsgBean() {
        return pushMsgBean;
    }

    public ConsumerSensorAlarm getSensorAlarm() {
        return sensorAlarm;
    }

    public void setSensorAlarm(ConsumerSensorAlarm sensorAlarm) {
        this.sensorAlarm = sensorAlarm;
    }

    public List<SDBDeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    /**
     * Replaces the list object, so the synchronized blocks below then lock the new list; code
     * still holding the old list sees none of the later changes.
     */
    public void setDeviceInfos(List<SDBDeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 用码流 sDeviceList 中解析出的设备列表替换本地存储的设备列表，
     * 新出现的设备加入 newDevs，码流中已不存在的旧设备加入 outDevs
     */
    public List<SDBDeviceInfo> mergeDeviceInfos(byte[] sDeviceList, List<SDBDeviceInfo> newDevs, List<SDBDeviceInfo> outDevs) {
        // 先按SN记录所有老设备
        HashMap<String, SDBDeviceInfo> tempMaps = new HashMap<String, SDBDeviceInfo>();
        // Indexing the old entries by SN first lets each decoded record be sorted into kept, new
        // or gone in one pass. Example: old list A and B, stream holds B and C; B is removed from
        // the map, C goes to newDevs, A is left over and goes to outDevs, and the list becomes the
        // new B and C objects.
        for (SDBDeviceInfo devinfo : deviceInfos) {
            tempMaps.put(devinfo.getSN(), devinfo);
        }

        // The list is cleared even when the stream is null or empty; in that case the method
        // returns an empty list and adds nothing to newDevs or outDevs.
        deviceInfos.clear();
        if (sDeviceList != null && sDeviceList.length > 0) {
            // Record count is the stream length divided by one packed SDBDeviceInfo size, so
            // trailing bytes are ignored: with a record size of 100, a 250-byte stream yields 2
            // devices.
            int stuSize = ByteCodec.sizeOf(new SDBDeviceInfo());
            int deviceCount = sDeviceList.length / stuSize;
            SDBDeviceInfo[] infos = new SDBDeviceInfo[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                // unpackObjects fills existing objects, so every slot must hold an instance before
                // it is called.
                infos[i] = new SDBDeviceInfo();
            }

            ByteCodec.unpackObjects(infos, sDeviceList);
            for (int i = 0; i < deviceCount; ++i) {
                // 设备名按UTF-8重新编码
                String temp = ByteCodec.decodeText(infos[i].st_1_Devname);
                try {
                    ByteCodec.copyBytes(infos[i].st_1_Devname, temp.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (tempMaps.containsKey(infos[i].getSN())) {
                    tempMaps.remove(infos[i].getSN());
                } else {
                    newDevs.add(infos[i]);
                }
                // The freshly decoded object is stored even for a kept device, so fields set on
                // the old object, such as a channel, do not carry over.
                deviceInfos.add(infos[i]);
            }

            // Whatever is left in the map was in the old list but not in the stream, so these are
            // reported as gone.
            for (Map.Entry<String, SDBDeviceInfo> entry : tempMaps.entrySet()) {
                outDevs.add(entry.getValue());
            }
        }
        return deviceInfos;
    }

    /**
     * 用码流 sDeviceList 中解析出的设备列表替换本地存储的设备列表
     */
    public List<SDBDeviceInfo> replaceDeviceInfos(byte[] sDeviceList) {
        // Same decoding as mergeDeviceInfos without any comparison against the old list; a null or
        // empty stream just leaves the list empty.
        deviceInfos.clear();
        if (sDeviceList != null && sDeviceList.length > 0) {
            int stuSize = ByteCodec.sizeOf(new SDBDeviceInfo());
            int deviceCount = sDeviceList.length / stuSize;
            SDBDeviceInfo[] infos = new SDBDeviceInfo[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                infos[i] = new SDBDeviceInfo();
            }

            ByteCodec.unpackObjects(infos, sDeviceList);
            for (int i = 0; i < deviceCount; ++i) {
                // 设备名按UTF-8重新编码
                String temp = ByteCodec.decodeText(infos[i].st_1_Devname);
                try {
                    ByteCodec.copyBytes(infos[i].st_1_Devname, temp.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                deviceInfos.add(infos[i]);
            }
        }
        return deviceInfos;
    }

    /**
     * 将码流 sDeviceList 中解析出的设备追加到本地存储的设备列表
     */
    public List<SDBDeviceInfo> appendDeviceInfos(byte[] sDeviceList) {
        // Adds decoded records after the existing ones without checking for duplicates, so a
        // device already in the list appears twice if it is in the stream.
        if (sDeviceList != null && sDeviceList.length > 0) {
            int stuSize = ByteCodec.sizeOf(new SDBDeviceInfo());
            int deviceCount = sDeviceList.length / stuSize;
            SDBDeviceInfo[] infos = new SDBDeviceInfo[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                infos[i] = new SDBDeviceInfo();
            }

            ByteCodec.unpackObjects(infos, sDeviceList);
            for (int i = 0; i < deviceCount; ++i) {
                // 设备名按UTF-8重新编码
                String temp = ByteCodec.decodeText(infos[i].st_1_Devname);
                try {
                    ByteCodec.copyBytes(infos[i].st_1_Devname, temp.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                deviceInfos.add(infos[i]);
            }
        }
        return deviceInfos;
    }

    public void addDeviceInfo(SDBDeviceInfo deviceInfo) {
        if (deviceInfos != null && deviceInfo != null) {
            // The list itself serves as the lock shared with clearDeviceInfos, removeDeviceInfo
            // and removeSharedDevices.
            synchronized (deviceInfos) {
                deviceInfos.add(deviceInfo);
            }
        }
    }

    public void clearDeviceInfos() {
        if (deviceInfos != null) {
            synchronized (deviceInfos) {
                deviceInfos.clear();
            }
        }
    }

    /**
     * Stops at the first entry whose st_0_Devmac matches. Only a shared device is removed, and it
     * is also deleted from the SDK's own store; a matching device that is not shared stays in the
     * list.
     */
    public void removeDeviceInfo(String devSN) {
        if (deviceInfos == null || devSN == null)
            return;
        synchronized (deviceInfos) {
            for (int i = deviceInfos.size() - 1; i >= 0; --i) {
                SDBDeviceInfo deviceInfo = deviceInfos.get(i);
                if (null != deviceInfo && StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), devSN)) {
                    if (deviceInfo.isSharedDev()) {
                        FunSDK.DeleteDevsInfoFromDataCenter(devSN);
                        deviceInfos.remove(deviceInfo);
                    }
                    break;
                }
            }
        }
    }

    public void removeSharedDevices() {
        if (deviceInfos != null) {
            synchronized (deviceInfos) {
                // Walks from the end so that removing index i does not shift the entries still to
                // be checked.
                for (int i = deviceInfos.size() - 1; i >= 0; --i) {
                    SDBDeviceInfo deviceInfo = deviceInfos.get(i);
                    if (null != deviceInfo && deviceInfo.isSharedDev()) {
                        deviceInfos.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a negative index, an index past the end, or a null list, instead of
     * throwing.
     */
    public SDBDeviceInfo getDeviceInfoAt(int li) {
        SDBDeviceInfo info = null;

        if (deviceInfos != null && li >= 0 && li < deviceInfos.size()) {
            info = deviceInfos.get(li);
        }

        return info;
    }

    public void removeDeviceInfoAt(int li) {
        if (deviceInfos != null && li >= 0 && li < deviceInfos.size()) {
            deviceInfos.remove(li);
        }
    }

    // 根据SN查找设备信息，没有返回null
    public SDBDeviceInfo findDeviceInfo(String devSN) {
        // A null SN is turned into an empty string so the comparison gets a non-null argument; the
        // first entry whose decoded st_0_Devmac matches is returned.
        if (devSN == null) {
            devSN = "";
        }

        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), devSN)) {
                return deviceInfo;
            }
        }

        return null;
    }

    public void onDeviceInfoChanged(SDBDeviceInfo deviceInfo) {
    }

    // 根据SN的HashCode查找设备信息
    public SDBDeviceInfo findDeviceInfoByHash(int hashCode) {
        // Matches on the hash of getSN rather than the string itself; if two serial numbers share
        // a hash, the earlier one in the list wins.
        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getSN().hashCode() == hashCode) {
                return deviceInfo;
            }
        }

        return null;
    }

    public void clearGroupDevices() {
        groupDevices.clear();
    }

    public void requestGroupDevices(String pid, GroupDeviceManager.GroupDeviceCallback callback) {
        // The pid and a fixed style key go in as request headers, and the language from
        // getAppLanguage is passed as the other argument.
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("pid", pid);
        headers.put("styleKey", "iCSee");
        ApiFactory.create(CloudApi.class).getGroupDevices(getAppLanguage(), headers).enqueue(new RequestCallBack<BaseResponse<GroupDeviceListResp>>() {
            @Override
            public void onSuccess(Response<BaseResponse<GroupDeviceListResp>> response) {
                BaseResponse<GroupDeviceListResp> base = response.body();
                // The data is cached under pid before the callback runs, so a later
                // loadGroupDevices for the same pid answers from the cache without a request.
                groupDevices.put(pid, base.getData());
                if (callback != null) {
                    callback.onResult(response.body().getData());
                }
            }

            @Override
            public void onError(String msg) {
                // Errors are not cached, so the next loadGroupDevices for this pid sends a new
                // request; the callback gets null to tell it nothing arrived.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }


    /**
     * Maps the default locale's language code to the server's language name: zh gives zh_CN, tw
     * gives zh_TW, and the exact string auto defers to the system language. Any other code falls
     * back to en, so fr gives en.
     */
    public static String getAppLanguage() {
        //默认情况下en
        String lang = "en";
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equalsIgnoreCase("zh")) {
            lang = "zh_CN";
        } else if (language.equalsIgnoreCase("tw")) {
            lang = "zh_TW";
        } else if (language.equalsIgnoreCase("en")) {
            lang = "en";
        } else if (language.equals("auto")) {
            //系统默认,取系统语言
            lang = CommonUtils.getSystemLanguage();
        }
        return lang;
    }

    /**
     * On a cache hit the callback runs at once on the caller's thread; otherwise it runs later,
     * when the request finishes.
     */
    public void loadGroupDevices(String pid, GroupDeviceManager.GroupDeviceCallback callback) {
        if (groupDevices != null
                && groupDevices.containsKey(pid)) {
            if (callback != null) {
                callback.onResult(groupDevices.get(pid));
            }
            return;
        }
        requestGroupDevices(pid, callback);
    }

    /**
     * All the has...Permission checks share one shape: false for an SN that
     * StringUtils.isStringNULL reports, false for a device not in the list, and otherwise the
     * device's own permission flag.
     */
    public boolean hasAlarmPushPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionAlarmPush();
        }

        return false;
    }

    public boolean hasDeleteAlarmPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionDeleteAlarmInfo();
        }

        return false;
    }

    public boolean hasIntercomPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionIntercom();
        }

        return false;
    }

    public boolean hasPtzPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionPTZ();
        }

        return false;
    }

    public boolean hasLocalStoragePermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionLocalStorage();
        }

        return false;
    }

    public boolean hasModifyPwdPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionModifyPwd();
        }

        return false;
    }

    public boolean hasModifyConfigPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionModifyConfig();
        }

        return false;
    }

    public boolean hasViewCloudVideoPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionViewCloudVideo();
        }

        return false;
    }

    public boolean hasViewCloudWebPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionViewCloudWeb();
        }

        return false;
    }

    public boolean hasDeleteCloudVideoPermission(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.hasPermissionDeleteCloudVideo();
        }

        return false;
    }

    /**
     * Uses the same pattern as the permission checks: an empty SN or an unknown device counts as
     * not shared.
     */
    public boolean isSharedDevice(String devSN) {
        if (StringUtils.isStringNULL(devSN))
            return false;

        SDBDeviceInfo deviceInfo = this.findDeviceInfo(devSN);
        if (deviceInfo != null) {
            return deviceInfo.isSharedDev();
        }

        return false;
    }

    public void addSharedDevice(Context context, OtherShareDevUserBean otherShare) {
        if (otherShare == null || deviceInfos == null)
            return;
        if (otherShare.getDevId() == null)
            return;

        // Only an existing shared entry with the same id stops the add; a matching entry that is
        // not shared does not.
        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo == null)
                continue;
            if (StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), otherShare.getDevId())) {
                if (deviceInfo.isSharedDev()) {
                    return;
                }
            }
        }

        SDBDeviceInfo deviceInfo = new SDBDeviceInfo();
        ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, otherShare.getDevId());
        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, otherShare.getLoginName());
        String sDevId = otherShare.getDevName();
        // When FunSDK.IsDevSN returns 1 for the name, it is turned into a display name before
        // being stored as the device name.
        if (FunSDK.IsDevSN(sDevId) == 1){
            //云设备SN处理
            sDevId = CommonUtils.toDisplayName(sDevId);
        }
        ByteCodec.copyStringTo(deviceInfo.st_1_Devname, sDevId);
        ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, otherShare.getPassword());

        // Login details are saved only when the SDK has no local password for the device; the user
        // name falls back from the SDK's stored one to the share's login name.
        String password = FunSDK.DevGetLocalPwd(otherShare.getDevId());
        if (password == null || password.length() == 0) {
            String userName = FunSDK.DevGetLocalUserName(otherShare.getDevId());
            if (userName == null || userName.length() == 0) {
                userName = otherShare.getLoginName();
            }
            CommonUtils.saveDevLoginInfo(otherShare.getDevId(), userName, otherShare.getPassword());
        }

        // The admin token is looked up twice; it is passed to the SDK only when the lookup gives a
        // non-empty string.
        if (!TextUtils.isEmpty(otherShare.getDeviceToken("AdminToken"))) {
            FunSDK.DevSetLocalEncToken(otherShare.getDevId(), otherShare.getDeviceToken("AdminToken"));
        }

        // The device type is taken only when it arrives as a String that
        // CommonUtils.isValidDevType accepts; otherwise st_7_nType keeps the value of a new
        // SDBDeviceInfo.
        if (otherShare.getDevType() instanceof String) {
            String szDevType = (String) otherShare.getDevType();
            if (CommonUtils.isValidDevType(szDevType)) {
                deviceInfo.st_7_nType = Integer.parseInt(szDevType);
            }
        }

        deviceInfo.setOtherShareDevUserBean(otherShare);
        // The entry is added to the local list and its packed bytes are also handed to the SDK, so
        // both hold the shared device.
        deviceInfos.add(deviceInfo);
        FunSDK.AddDevInfoToDataCenter(ByteCodec.pack(deviceInfo), 0, 0, "");
    }

    public void updateSharedDevice(OtherShareDevUserBean otherShare) {
        if (otherShare == null || deviceInfos == null)
            return;
        if (otherShare.getDevId() == null)
            return;

        // Stops at the first entry with the same id; the share details are replaced only when that
        // entry is shared.
        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo == null)
                continue;

            if (StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), otherShare.getDevId())) {
                if (deviceInfo.isSharedDev()) {
                    deviceInfo.setOtherShareDevUserBean(otherShare);
                }
                break;
            }
        }
    }

    /**
     * Compares against st_0_Devmac like findDeviceInfo but returns a boolean, with null entries
     * skipped; containsDeviceMac below uses the same comparison.
     */
    public boolean containsDevice(String devSN) {
        if (deviceInfos == null || deviceInfos.isEmpty()
                || devSN == null)
            return false;

        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo == null)
                continue;
            if (StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), devSN)) {
                return true;
            }
        }

        return false;
    }

    public boolean containsDeviceMac(String mac) {
        if (mac == null)
            return false;

        if (deviceInfos == null || deviceInfos.isEmpty())
            return false;

        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo == null)
                continue;
            if (StringUtils.contrast(ByteCodec.decodeText(deviceInfo.st_0_Devmac), mac)) {
                return true;
            }
        }

        return false;
    }

    public ChannelState getCurrentChannelState() {
        return getChannelState(currentDevId);
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    // 没有则新建并缓存
    public ChannelState getChannelState(String devId) {
        // A state is created and cached for an id seen for the first time, so this never returns
        // null and later calls with the same id get the same object.
        ChannelState state = null;
        if (devStates.containsKey(devId)) {
            state = devStates.get(devId);
        } else {
            state = new ChannelState();
            devStates.put(devId, state);
        }

        return state;
    }

    public void setChannelFlag(String devId, int flag) {
        ChannelState state = getChannelState(devId);
        if (state != null) {
            state.flag = flag;
        }
    }

    /**
     * Only the flag is stored in the channel state; putSystemInfo is what keeps the info, as
     * setSystemInfo does before calling this.
     */
    public void setChannelFlagAndInfo(String devId, SystemInfoBean info, int flag) {
        ChannelState state = getChannelState(devId);
        if (state != null) {
            state.flag = flag;
        }
    }

    public List<AlarmInfoMapEntity> getAlarmMapEntities() {
        return alarmMapEntities;
    }

    public List<AlarmInfo> getAlarmInfos() {
        return alarmInfos;
    }

    public void setAlarmInfos(List<AlarmInfo> alarmInfos) {
        this.alarmInfos = alarmInfos;
    }

    /**
     * true：表示此设备是未知设备（本地没有保存它的通道数和软硬件信息）
     */
    public boolean isUnknownDevice(Context context, String DeviceMac) {
        // The device counts as known when a positive channel count is stored, or when both
        // hardware and software strings are stored; a missing entry or an exception while reading
        // gives true.
        try {
            String mDeviceHardWare = SharedPrefsHelper.getInstance(context).getString("device_hardware" + DeviceMac, null);
            String mDeviceSoftWare = SharedPrefsHelper.getInstance(context).getString("device_software" + DeviceMac, null);
            int nChannelCount = SharedPrefsHelper.getInstance(context).getInt("device_chn_count" + DeviceMac, 0);
            if (nChannelCount > 0) {
                return false;
            }

            if (mDeviceHardWare != null && mDeviceSoftWare != null) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断是否是某个具体类型设备，是返回true，否则返回false
     */
    public boolean isSpecificHardware(Context context, String DeviceMac) {
        if (context == null || DeviceMac == null) {
            return false;
        } else {
            String DeviceHardWare = SharedPrefsHelper.getInstance(context).getString("device_hardware" + DeviceMac, null);
            // The OEM id first comes from the in-memory string params, where setMfrsOemId puts it
            // under the plain device id, and falls back to shared preferences when that is empty.
            String oem_id = getStringParam(DeviceMac);
            if (null == oem_id || oem_id.length() == 0) {
                oem_id = SharedPrefsHelper.getInstance(context).getString("DEV_MFRS_OEM_ID" + DeviceMac, "");
            }
            // True only when both the OEM id and the stored hardware string equal these fixed
            // values; a missing hardware string never matches.
            return "334".equals(oem_id) && "IPC_NT98562_80N40PSA-RG_S38".equals(DeviceHardWare);
        }
    }

    /**
     * 判断该设备是否配置过鱼眼
     */
    public boolean hasFishEyeConfig(Context context, String strDevId, int channelNum) {
        if (context == null)
            return false;

        // Each flag's key is a fixed prefix followed by the device id and then the channel number,
        // so devId abc on channel 0 reads is_fish_sw_360abc0; any one flag being true is enough.
        boolean isSw360 = SharedPrefsHelper.getInstance(context).getBoolean("is_fish_sw_360" + strDevId + channelNum, false);
        boolean isSw180 = SharedPrefsHelper.getInstance(context).getBoolean("is_fish_sw_180" + strDevId + channelNum, false);
        boolean isFourCut = SharedPrefsHelper.getInstance(context).getBoolean("is_single_pip" + strDevId + channelNum, false);
        boolean isOneHalf = SharedPrefsHelper.getInstance(context).getBoolean("is_two_lens_view" + strDevId + channelNum, false);
        return isSw360 || isSw180 || isFourCut || isOneHalf;
    }

    public int getDeviceNetType(String strDevId) {
        // Returns the type field of the device entry, or 0 when the device is not in the list.
        SDBDeviceInfo deviceInfo = DataCenter.this.findDeviceInfo(strDevId);
        if (deviceInfo != null) {
            return deviceInfo.st_7_nType;
        }

        return 0;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public boolean isLoggedIn(Context context) {
        // Type 1 and the special types 5, 6, 7 and 8 count as logged in; 0 and any other value do
        // not.
        return getLastLoginType(context) == 1 || isSpecialLoginType(context);
    }

    public boolean isSpecialLoginType(Context context) {
        int lastLoginType = getLastLoginType(context);
        return lastLoginType == 7 || lastLoginType == 6 || lastLoginType == 8 || lastLoginType == 5;
    }

    public int getLastLoginType(Context context) {
        // Reads shared preferences only while the cached type is 0, so a stored 0 causes a read on
        // every call and a non-zero value is read once.
        if (lastLoginType == 0 && context != null) {
            lastLoginType = SharedPrefsHelper.getInstance(context).getInt("last_login_type", 0);
        }
        return lastLoginType;
    }

    public void setLastLoginType(int loginType) {
        lastLoginType = loginType;
    }

    public boolean isReady() {
        return ready;
    }

    public String getAccessToken() {
        // Takes the instance lock so two callers do not both fetch from the SDK. Returns null when
        // not logged in, the cached token when there is one, and otherwise fetches and caches it;
        // the log line shows only whether the token is null.
        synchronized (this) {
            if (!isLoggedIn(MyApplication.getContext()))
                return null;
            if (accessToken != null) {
                return accessToken;
            }
            accessToken = FunSDK.SysGetCurLoginParams();
            FunSDK.Log("SDK mAccessToken = " + (accessToken == null ? "null" : "***"));
            return accessToken;
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // deviceId is stored even when invalid, but deviceType only changes when ConfigManager
        // accepts the id.
        if (ConfigManager.isValidDeviceId(this.deviceId)) {
            deviceType = ConfigManager.parseDeviceType(this.deviceId);
        }
    }

    public String getCurrentDevId() {
        return currentDevId;
    }

    public void setCurrentDevId(String devId) {
        currentDevId = devId;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /** Device type used when a device's own type is not known: the current one. */
    public int getDefaultDevType() {
        return deviceType;
    }

    /** How the app reaches the current device; the device settings fill in its connect type. */
    private final app.data.ConnectInfo connectInfo = new app.data.ConnectInfo();

    public app.data.ConnectInfo getConnectInfo() {
        return connectInfo;
    }

    /** Upgrade state last set for the SDK user userId (0: no upgrade running). */
    private final java.util.Map<Integer, Integer> upgradeFlags = new java.util.HashMap<>();

    /**
     * A later call for the same user replaces the earlier flag.
     */
    public void setUpgradeFlag(int userId, int flag) {
        upgradeFlags.put(userId, flag);
    }

    /** A device shared with this account whose sharer did not let it change the password. */
    public boolean isRestrictedDev(String devId) {
        // Needs all three: the device is in the list, it is shared, and it lacks the
        // modify-password permission.
        SDBDeviceInfo info = findDeviceInfo(devId);
        return info != null && info.isSharedDev() && !info.hasPermissionModifyPwd();
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }


    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public SMCInitInfo getSmcInitInfo() {
        return smcInitInfo;
    }

    public void setSmcInitInfo(SMCInitInfo smcInitInfo) {
        this.smcInitInfo = smcInitInfo;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public List<DownloadInfo> getDownloadInfos() {
        // Creates an empty list on first use, so this never returns null unless setDownloadInfos
        // stores null.
        if (downloadInfos == null) {
            downloadInfos = new ArrayList<>();
        }
        return downloadInfos;
    }

    public void setDownloadInfos(List<DownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
    }

    public void setChannelData(String[] names, int[] values) {
        nameList = names;
        valueList = values;
    }

    public String[] getChannelNames() {
        return nameList;
    }

    public int[] getChannelValues() {
        return valueList;
    }

    public void setUserInfo(XMUserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public XMUserInfoBean getUserInfo() {
        return userInfo;
    }

    public String getPushType() {
        // Maps the stored pushType number 1 to 9 to a push channel label; every other value gives
        // an empty string.
        switch (EventTracker.of("event_info").getInt("pushType")) {
            case 1:
                return "XM";
            case 2:
                return "XM&Google";
            case 3:
                return "XM&HuaWei";
            case 4:
                return "XM&XG";
            case 5:
                return "WECHAT";
            case 6:
                return "LINE";
            case 7:
                return "XM&XiaoMi";
            case 8:
                return "XM&ViVo";
            case 9:
                return "XM&Oppo";
        }
        return "";
    }


    public AlarmInfoBean getAlarmBean() {
        return alarmBean;
    }

    public void setAlarmBean(AlarmInfoBean alarmBean) {
        this.alarmBean = alarmBean;
    }

    public Vector<PushDeviceInfo> getPushDevices() {
        // Created on first use, so callers always get a Vector to add to.
        if (pushDevices == null) {
            pushDevices = new Vector<>();
        }

        return pushDevices;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public void setScanResults(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public void putStringParam(String key, String value) {
        if (stringParams == null) {
            stringParams = new HashMap<>();
        }
        stringParams.put(key, value);
    }

    public String getStringParam(String key) {
        // Gives an empty string when the map is absent, the key is missing, or the stored value is
        // null.
        if (stringParams != null && stringParams.containsKey(key) && stringParams.get(key) != null) {
            return stringParams.get(key);
        }
        return "";
    }

    public void putIntParam(String key, int value) {
        if (integerParams == null) {
            integerParams = new HashMap<>();
        }
        integerParams.put(key, value);
    }

    public int getIntParam(String key) {
        // Gives -1 when the map is absent or the key is missing, so callers cannot tell a stored
        // -1 from no entry.
        if (integerParams != null && integerParams.containsKey(key)) {
            return integerParams.get(key);
        }

        return -1;
    }


    public Map<String, SystemInfoBean> getSystemInfos() {
        return systemInfos;
    }

    public void putSystemInfo(String strDevId, SystemInfoBean systemInfos) {
        // The parameter systemInfos hides the field, so the field must be written as
        // this.systemInfos; a null info is ignored and never stored.
        if (DataCenter.this.systemInfos == null || systemInfos == null) {
            return;
        }
        this.systemInfos.put(strDevId, systemInfos);
    }

    // ---- Names under which other screens use the state above ----

    public static String getUid() {
        return getUserId();
    }

    public static String getUserJson() {
        return getUserIdJson();
    }

    /**
     * From here down, each method forwards to one of the methods above under another name, with no
     * extra logic unless noted.
     */
    public SDBDeviceInfo getDeviceInfo(String devSN) {
        return findDeviceInfo(devSN);
    }

    public SDBDeviceInfo getDevInfo(String devSN) {
        return findDeviceInfo(devSN);
    }

    /** The device at this position of the list (the position a request was sent with). */
    public SDBDeviceInfo getDevInfoBySeq(int seq) {
        // Uses the same bounds rules as getDeviceInfoAt, so an out-of-range seq gives null.
        return getDeviceInfoAt(seq);
    }

    public List<SDBDeviceInfo> getDevList() {
        return getDeviceInfos();
    }

    public List<SDBDeviceInfo> getDevInfoList() {
        return getDeviceInfos();
    }

    public List<SDBDeviceInfo> updateDeviceList(byte[] sDeviceList) {
        // Replaces the whole list and does not report new or removed devices; mergeDeviceInfos
        // does that.
        return replaceDeviceInfos(sDeviceList);
    }

    public boolean hasAddedDevice(String devSN) {
        return containsDevice(devSN);
    }

    public int getDevType(String devId) {
        return getDeviceNetType(devId);
    }

    public void setCurDevType(int deviceType) {
        setDeviceType(deviceType);
    }

    /** True when the device is in the list and was reported online. */
    public boolean isDeviceOnline(String devId) {
        SDBDeviceInfo info = findDeviceInfo(devId);
        // Reads the isOnline field of the list entry; a device that is not in the list counts as
        // offline.
        return info != null && info.isOnline;
    }

    public boolean isDevOnline(String devId) {
        return isDeviceOnline(devId);
    }

    public String getDevId() {
        return getCurrentDevId();
    }

    public String getCurDevId() {
        return getCurrentDevId();
    }

    public String getCurrentSn() {
        return getCurrentDevId();
    }

    public void setCurDevId(String devId) {
        setCurrentDevId(devId);
    }

    public int getChannel() {
        return getChannelIndex();
    }

    public int getCurrentChannel() {
        return getChannelIndex();
    }

    public int getCurChannel() {
        return getChannelIndex();
    }

    public int getCurChnId() {
        return getChannelIndex();
    }

    public void setCurrentChannel(int channel) {
        setChannelIndex(channel);
    }

    public void setCurChannel(int channel) {
        setChannelIndex(channel);
    }

    public void setCurChnId(int channel) {
        setChannelIndex(channel);
    }

    public int getLoginMode(Context context) {
        return getLastLoginType(context);
    }

    public int getLoginType(Context context) {
        return getLastLoginType(context);
    }

    /** Logged in with a username and password (login type 1). */
    public boolean isAccountLogin(Context context) {
        return getLastLoginType(context) == 1;
    }

    /** Logged in through WeChat (login type 5). */
    public boolean isWechatLogin(Context context) {
        return getLastLoginType(context) == 5;
    }

    public String getUserName() {
        return getLoginAccount();
    }

    /** The serial number of a device link the app was opened with, kept until it is added. */
    public String getSnAddDevId() {
        return getSessionKey();
    }

    public void setSnAddDevId(String devId) {
        // Stored in the sessionKey field, so setSessionKey overwrites it and getSessionKey returns
        // it.
        setSessionKey(devId);
    }

    /** The push alarm that arrived before the main screen could show it. */
    public PushMsgBean getPendingMessage() {
        return getPushMsgBean();
    }

    public void setPendingMessage(PushMsgBean message) {
        // Shares the pushMsgBean field with setPushMsgBean, so either name overwrites the other.
        setPushMsgBean(message);
    }

    /** True when no channel count nor hardware and software information is stored for the device. */
    public boolean isLackSystemInfo(Context context, String devId) {
        return isUnknownDevice(context, devId);
    }

    /** A device whose channel has a fisheye view configured is shown alone, not with others. */
    public boolean isNoMultiPreview(Context context, String devId, int channel) {
        return hasFishEyeConfig(context, devId, channel);
    }

    public boolean isLocalStorageAllowed(String devSN) {
        return hasLocalStoragePermission(devSN);
    }

    public boolean hasLocalStorage(String devSN) {
        return hasLocalStoragePermission(devSN);
    }

    public boolean isCloudWebAllowed(String devSN) {
        return hasViewCloudWebPermission(devSN);
    }

    public boolean isCloudVideoAllowed(String devSN) {
        return hasViewCloudVideoPermission(devSN);
    }

    public Map<String, SystemInfoBean> getSystemInfoMap() {
        return getSystemInfos();
    }

    public void setSystemInfo(String devId, SystemInfoBean info) {
        putSystemInfo(devId, info);
    }

    public void setSystemInfo(String devId, SystemInfoBean info, int flag) {
        // The info is stored first and the channel flag set second, so both maps are updated by
        // one call.
        putSystemInfo(devId, info);
        setChannelFlagAndInfo(devId, info, flag);
    }

    public void updateSystemInfo(String devId, SystemInfoBean info, int flag) {
        setSystemInfo(devId, info, flag);
    }

    /** Manufacturer OEM id of a device, read by isSpecificHardware. */
    public void setMfrsOemId(String devId, String oemId) {
        // Stored under the bare device id in the string params, the key isSpecificHardware reads
        // first.
        putStringParam(devId, oemId);
    }

    public void setChipOemId(String devId, int oemId) {
        // The CHIP_OEM_ID prefix keeps this key apart from the plain device id used by
        // setMfrsOemId.
        putIntParam("CHIP_OEM_ID" + devId, oemId);
    }

    /** -1 when not known. */
    public int getChipOemId(String devId) {
        return getIntParam("CHIP_OEM_ID" + devId);
    }

    /** Tab the main screen shows when it comes back to the front; -1 for none. */
    public int mainTab = -1;

    public void setMainTab(int tab) {
        mainTab = tab;
    }

    public void setTabIndex(int tab) {
        setMainTab(tab);
    }

    /** The tab asked for by setMainTab, once: the request is cleared. */
    public int takeMainTab() {
        // Reading resets the value to -1, so each request is handed out once: after setMainTab(2),
        // the first call returns 2 and the next returns -1.
        int tab = mainTab;
        mainTab = -1;
        return tab;
    }

}
