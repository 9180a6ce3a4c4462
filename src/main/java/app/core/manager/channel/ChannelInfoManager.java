package app.core.manager.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.sydevia.data.RequestBodyCaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.base.util.SharedPrefsHelper;
import app.core.net.api.ApiFactory;
import app.runtime.context.AppContext;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Per-device service capabilities (cloud storage "xmc.css.*", cellular data "net.cellular.*",
 * the kitchen video service "ext.aliele.*")
 * as the vendor's capability server reports them, kept per device id and saved on the phone,
 * and the channel layout of a device from the device SDK.
 */
public final class ChannelInfoManager {

    /** Capability names asked for: every capability starting with one of these. */
    private static final List<String> CLOUD_CAPS = Arrays.asList("xmc.css", "net.cellular", "ext.aliele");
    private static final String PREFS_KEY = "channel_info_caps";

    private static final ChannelInfoManager INSTANCE = new ChannelInfoManager();

    /** The capability server's api/caps: {"ver","sn","caps":[prefixes]} → {"ret","caps":{name:value}}. */
    interface CapsApi {
        @POST("api/caps")
        Call<JsonObject> caps(@Body RequestBodyCaps body);
    }

    private final Map<String, Map<String, Object>> caps = new ConcurrentHashMap<>();
    private boolean loaded;

    private ChannelInfoManager() {
    }

    public static ChannelInfoManager getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ cache

    private synchronized void load(Context context) {
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        String saved = SharedPrefsHelper.getInstance(context).getString(PREFS_KEY, "");
        if (saved == null || saved.isEmpty()) {
            return;
        }
        try {
            JSONObject all = JSON.parseObject(saved);
            for (String devId : all.keySet()) {
                JSONObject one = all.getJSONObject(devId);
                if (one != null) {
                    caps.put(devId, new HashMap<>(one));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the capability server again for every device of the list; answers replace the cache. */
    public void refresh(Context context) {
        load(context);
        List<SDBDeviceInfo> devices = DataCenter.getInstance().getDeviceInfos();
        if (devices == null) {
            return;
        }
        for (SDBDeviceInfo device : new ArrayList<>(devices)) {
            if (device != null) {
                queryCloudInfo(context, device.getSN(), true, null);
            }
        }
    }

    /** Forgets every device's capabilities (they are asked again on the next query). */
    public void clear() {
        caps.clear();
    }

    public void remove(String devId) {
        if (devId != null) {
            caps.remove(devId);
        }
    }

    /** Saves the cache on the phone. */
    public void flush() {
        Context context = AppContext.getContext();
        if (context != null) {
            SharedPrefsHelper.getInstance(context).putString(PREFS_KEY, JSON.toJSONString(caps));
        }
    }

    // ------------------------------------------------------------------ capability queries

    /** The cloud and cellular capabilities of devId, from the cache unless force or not yet known. */
    public void queryCloudInfo(Context context, String devId, boolean force, OnDetectionResultCallback<Map<String, Object>> callback) {
        query(context, devId, force, CLOUD_CAPS, callback);
    }

    /** The cloud and cellular capabilities of devId together with those of the named service group. */
    public void queryCloudInfo(Context context, String devId, boolean force,
                               OnDetectionResultCallback<Map<String, Object>> callback, String service) {
        getConfig(context, devId, force, callback, service);
    }

    /** Same as queryCloudInfo: the cloud capabilities of devId, with its channel list when known. */
    public void queryChannelInfo(Context context, String devId, boolean force, OnDetectionResultCallback<Map<String, Object>> callback) {
        queryCloudInfo(context, devId, force, callback);
    }

    public void queryChannelInfo(Context context, String devId, boolean force,
                                 OnDetectionResultCallback<Map<String, Object>> callback, String service) {
        queryCloudInfo(context, devId, force, callback, service);
    }

    private void query(Context context, String devId, boolean force, List<String> prefixes,
                       OnDetectionResultCallback<Map<String, Object>> callback) {
        load(context);
        Map<String, Object> known = devId == null ? null : caps.get(devId);
        if (known != null && !force && covers(known, prefixes)) {
            if (callback != null) {
                callback.onResult(known);
            }
            return;
        }
        if (devId == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        ApiFactory.create(CapsApi.class).caps(new RequestBodyCaps("1.0", devId, prefixes)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Map<String, Object> map = null;
                JsonObject body = response.body();
                if (response.isSuccessful() && body != null && body.has("caps") && body.get("caps").isJsonObject()) {
                    map = new HashMap<>(JSON.parseObject(body.getAsJsonObject("caps").toString()));
                    Map<String, Object> before = caps.get(devId);
                    if (before != null) {
                        before.putAll(map);
                        map = before;
                    }
                    map.put("devId", devId);
                    caps.put(devId, map);
                    flush();
                }
                if (callback != null) {
                    callback.onResult(map != null ? map : caps.get(devId));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(caps.get(devId));
                }
            }
        });
    }

    public void queryAbilities(Context context, String devId, boolean force, OnDetectionResultCallback<Map<String, Object>> callback) {
        queryCloudInfo(context, devId, force, callback);
    }

    /** The cloud and cellular capabilities of devId together with those of the named service group. */
    public void getConfig(Context context, String devId, boolean force, OnDetectionResultCallback<Map<String, Object>> callback,
                          String service) {
        List<String> prefixes = new ArrayList<>(CLOUD_CAPS);
        if (service != null && !prefixes.contains(service)) {
            prefixes.add(service);
        }
        query(context, devId, force, prefixes, callback);
    }

    /** Whether the capability name is on for devId (false when unknown); a name outside the cloud ones is asked with them. */
    public void queryAbility(Context context, String devId, String name, boolean force, OnDetectionResultCallback<Boolean> callback) {
        getConfig(context, devId, force, map -> {
            if (callback != null) {
                Object value = map == null ? null : map.get(name);
                callback.onResult(value instanceof Boolean ? (Boolean) value
                        : value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.FALSE);
            }
        }, CLOUD_CAPS.stream().anyMatch(name::startsWith) ? null : name);
    }

    /**
     * Whether the capability name is on for devId in what is known now (false when unknown);
     * with a callback, the capability is also asked again (from the server when force) and
     * the answer given to it.
     */
    public boolean getBooleanValue(Context context, String devId, String name, boolean force,
                                   OnDetectionResultCallback<Boolean> callback) {
        load(context);
        boolean value = isTrue(devId == null ? null : caps.get(devId), name);
        if (callback != null) {
            queryAbility(context, devId, name, force, callback);
        }
        return value;
    }

    /**
     * Cloud storage state of a capability map: 0 not supported, 1 in service, 2 subscribed but
     * not in service (expired or used up), 3 supported but not subscribed.
     */
    public int getChannelCount(Map<String, Object> map) {
        if (!isTrue(map, "xmc.css.vid.support")) {
            return 0;
        }
        if (isTrue(map, "xmc.css.vid.normal")) {
            return 1;
        }
        return isTrue(map, "xmc.css.vid.enable") ? 2 : 3;
    }

    /** Whether the capability map says the device supports cloud recordings at all. */
    public boolean isSupported(Map<String, Object> map) {
        return getChannelCount(map) != 0;
    }

    /** The capabilities known now for devId, as the SDK's bean; null when none is known. */
    public com.lib.sdk.bean.SysDevAbilityInfoBean getAbility(Context context, String devId) {
        load(context);
        Map<String, Object> known = devId == null ? null : caps.get(devId);
        if (known == null) {
            return null;
        }
        com.lib.sdk.bean.SysDevAbilityInfoBean bean = new com.lib.sdk.bean.SysDevAbilityInfoBean();
        bean.setConfigSupports(new HashMap<>(known));
        return bean;
    }

    /** 1 when the cloud recordings can be played in the app (service in use), otherwise 0 (the store page). */
    public int getCloudVersion(Map<String, Object> map) {
        return getChannelCount(map) == 1 ? 1 : 0;
    }

    /** Whether the known map holds a capability of every asked service group beyond CLOUD_CAPS. */
    private static boolean covers(Map<String, Object> known, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (CLOUD_CAPS.contains(prefix)) {
                continue;
            }
            boolean found = false;
            for (String key : known.keySet()) {
                if (key.startsWith(prefix)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTrue(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Boolean ? (Boolean) value : value instanceof Number && ((Number) value).intValue() != 0;
    }

    // ------------------------------------------------------------------ channels

    /** A device with more than one video channel (an NVR or a multi-lens camera). */
    public boolean isMultiChannel(Context context, String devId) {
        SDBDeviceInfo info = devId == null ? null : DataCenter.getInstance().findDeviceInfo(devId);
        if (info != null && info.getChnCount() > 1) {
            return true;
        }
        return devId != null && FunSDK.GetDevAbility(devId, "EncodeFunction/MultiChannel") == 1;
    }

    public boolean isMultiChannelDevice(Context context, String devId) {
        return isMultiChannel(context, devId);
    }

    /** Whether the cloud capabilities known for devId list its channels ("xmc.css.vid.enable.channels"). */
    public boolean hasChannelList(Context context, String devId) {
        load(context);
        Map<String, Object> known = devId == null ? null : caps.get(devId);
        return known != null && known.get("xmc.css.vid.enable.channels") instanceof String;
    }

    /**
     * The channels of devId with cloud storage in force: the indexes whose entry is "true" in
     * "xmc.css.vid.enable.channels" ("true_false_true" gives 0 and 2); empty when not known.
     */
    public List<Integer> getChannelList(Context context, String devId) {
        List<Integer> channels = new ArrayList<>();
        if (!hasChannelList(context, devId)) {
            return channels;
        }
        String[] flags = ((String) caps.get(devId).get("xmc.css.vid.enable.channels")).split("_");
        for (int i = 0; i < flags.length; i++) {
            if ("true".equals(flags[i])) {
                channels.add(i);
            }
        }
        return channels;
    }

    // ------------------------------------------------------------------ device choice

    /** The device picked by selectDevice: null when no device has cloud recordings in service. */
    public interface OnDeviceSelectListener {
        void onDeviceSelected(SDBDeviceInfo devInfo, boolean isNvr, int chnId, Map<String, Object> chnInfo);
    }

    /**
     * Lets the user pick one of the devices whose cloud recordings are in service (one such
     * device is taken at once). The listener gets the device, whether it has several channels,
     * its first channel with cloud storage (-1 when not known or several channels) and its
     * capability map.
     */
    public void selectDevice(Activity activity, OnDeviceSelectListener listener) {
        List<SDBDeviceInfo> devices = DataCenter.getInstance().getDeviceInfos();
        List<SDBDeviceInfo> all = new ArrayList<>();
        if (devices != null) {
            for (SDBDeviceInfo device : new ArrayList<>(devices)) {
                if (device != null) {
                    all.add(device);
                }
            }
        }
        collectCloudDevices(activity, all, 0, new ArrayList<>(), new ArrayList<>(), listener);
    }

    private void collectCloudDevices(Activity activity, List<SDBDeviceInfo> all, int index, List<SDBDeviceInfo> found,
                                     List<Map<String, Object>> maps, OnDeviceSelectListener listener) {
        if (index >= all.size()) {
            pickDevice(activity, found, maps, listener);
            return;
        }
        SDBDeviceInfo device = all.get(index);
        queryCloudInfo(activity, device.getSN(), false, map -> {
            if (getCloudVersion(map) == 1) {
                found.add(device);
                maps.add(map);
            }
            collectCloudDevices(activity, all, index + 1, found, maps, listener);
        });
    }

    private void pickDevice(Activity activity, List<SDBDeviceInfo> found, List<Map<String, Object>> maps,
                            OnDeviceSelectListener listener) {
        if (listener == null) {
            return;
        }
        if (found.isEmpty()) {
            listener.onDeviceSelected(null, false, -1, null);
            return;
        }
        if (found.size() == 1 || activity == null || activity.isFinishing()) {
            deliverDevice(activity, found.get(0), maps.get(0), listener);
            return;
        }
        String[] names = new String[found.size()];
        for (int i = 0; i < names.length; i++) {
            String name = found.get(i).getDevName();
            names[i] = name == null || name.isEmpty() ? found.get(i).getSN() : name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(FunSDK.TS("TR_Select_a_device"))
                .setItems(names, (dialog, which) -> deliverDevice(activity, found.get(which), maps.get(which), listener))
                .show();
    }

    private void deliverDevice(Context context, SDBDeviceInfo device, Map<String, Object> map, OnDeviceSelectListener listener) {
        // A recorder type, as the device list's rows tell it, or a device known to have several channels.
        boolean isNvr = app.misc.DeviceTypeUtil.isNvrType(device.st_7_nType) || isMultiChannel(context, device.getSN());
        int chnId = -1;
        if (!isNvr) {
            List<Integer> channels = getChannelList(context, device.getSN());
            if (!channels.isEmpty()) {
                chnId = channels.get(0);
            }
        }
        listener.onDeviceSelected(device, isNvr, chnId, map);
    }

    /** A device whose live picture can be shown in the list: known, online and not asleep. */
    public boolean isPreviewSupported(String devId) {
        SDBDeviceInfo info = devId == null ? null : DataCenter.getInstance().findDeviceInfo(devId);
        return info != null && info.isOnline && FunSDK.GetDevState(devId, 3) != 1;
    }
}
