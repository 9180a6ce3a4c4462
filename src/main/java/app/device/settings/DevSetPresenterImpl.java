/*
 * Reads each doorbell setting as a named config, shows it on the DevSetView, and writes the same
 * objects back with the user's edits, so keys the screen does not touch are sent as read.
 * requestSettings sends every read, and onConfigLoaded sorts the answers by name; they can arrive
 * in any order. saveBasicSettings sends one write for each setting that was read and tracks it in
 * pendingSaves, and saveDone reports once that set is empty.
 */
package app.device.settings;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.DataCenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.codec.ByteCodec;
import app.misc.DeviceTypeUtil;
import app.sdk.device.manager.cache.CacheUtils;

/**
 * Basic settings of a doorbell: language (MultiLanguage, General.Location.Language), sleep time
 * (Dev.SleepTime {Time}), light (Dev.DoubleLight {Mode}), lamp (System.OpenBreathLamp), speaker
 * and microphone volume (fVideo.Volume, fVideo.InVolume), picture flip (Camera.Param), and the
 * name (the account's device list and the picture's title dots). Saving writes them all;
 * onSaveSuccess follows when every write succeeded.
 */
public class DevSetPresenterImpl extends DeviceConfigPresenter implements DevSetPresenter {
    private static final String LANGUAGES = "MultiLanguage";
    private static final String LANGUAGE = "General.Location.Language";
    private static final String SLEEP = "Dev.SleepTime";
    private static final String LIGHT = "Dev.DoubleLight";
    private static final String LAMP = "System.OpenBreathLamp";
    private static final String VOLUME = "fVideo.Volume";
    private static final String IN_VOLUME = "fVideo.InVolume";
    private static final String CAMERA = "Camera.Param";
    private static final String TITLE_DOT = "TitleDot";

    private final DevSetView view;
    /**
     * Language names from the device; the screen's lanIndex is a position in this array.
     */
    private String[] languages;
    private String language;
    /**
     * These stay raw JSON, so a save changes only Time, Mode or Enable and writes the other keys
     * back as read; each is null until read and is then skipped on save.
     */
    private JSONObject sleep;
    private JSONObject light;
    private JSONObject lamp;
    private DevVolumeBean volume;
    private DevVolumeBean inVolume;
    private CameraParamBean camera;
    /**
     * The channel given to requestSettings; onConfigLoaded uses it to pick the entry from
     * per-channel answers.
     */
    private int channel;
    /**
     * Writes of the current save not yet answered; saveFailed stays true once any of them fails.
     */
    private final Set<String> pendingSaves = new HashSet<>();
    private boolean saveFailed;
    /**
     * The name bytes before a rename, copied back if the device refuses the new name.
     */
    private byte[] oldDevName;

    /**
     * The call is posted to the main looper, so the view hears the talk mode on the main thread
     * after the constructor has returned; the mode is read for DataCenter's current device.
     */
    public DevSetPresenterImpl(DevSetView view) {
        this.view = view;
        // The screen's talk mode is shown first; the screen then asks the other settings.
        new Handler(Looper.getMainLooper()).post(() -> view.setTalkMode(
                CacheUtils.getTalkMode(view.getContext(), DataCenter.getInstance().getCurrentDevId())));
    }

    @Override
    public void requestSettings(String devId, int channel) {
        // getConfig takes no device id, so the device is set first, and channel is stored before
        // onConfigLoaded needs it.
        setDeviceId(devId);
        this.channel = channel;
        // Device-wide configs are read with channel -1, the volumes and camera settings with the
        // given channel.
        for (String name : new String[]{LANGUAGES, LANGUAGE, SLEEP, LIGHT, LAMP}) {
            getConfig(name, -1);
        }
        for (String name : new String[]{VOLUME, IN_VOLUME, CAMERA}) {
            getConfig(name, channel);
        }
        if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportPTZTurnSpeed") > 0) {
            view.initTurnAround();
        }
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (info != null) {
            // A camera: neither a multi-channel recorder nor a base station.
            view.onSceneChanged(!DeviceTypeUtil.isMultiChannelType(info.st_7_nType) && !DeviceTypeUtil.isWbsType(info.st_7_nType));
        }
    }

    @Override
    public void saveBasicSettings(String devId, int channel, String name, int sleepTime, SDK_TitleDot dot, int lampStatus,
                                  int lanIndex, int lightMode, int flipLeftRight, int flipUpDown) {
        // Each save starts a new round; late answers for an earlier round find nothing pending and
        // are ignored.
        setDeviceId(devId);
        pendingSaves.clear();
        saveFailed = false;
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (info != null && name != null && !name.equals(info.getDevName())) {
            // The bytes are cloned before the buffer is overwritten, so a refused rename can be
            // undone.
            oldDevName = info.st_1_Devname.clone();
            // Zeroing first means every byte copyStringTo does not write is 0, so a shorter name
            // keeps nothing of the old one.
            Arrays.fill(info.st_1_Devname, (byte) 0);
            ByteCodec.copyStringTo(info.st_1_Devname, name);
            pendingSaves.add("SysChangeDevInfo");
            FunSDK.SysChangeDevInfo(userId(), ByteCodec.pack(info), "", "", 0);
        }
        if (dot != null) {
            pendingSaves.add(TITLE_DOT);
            FunSDK.DevCmdGeneral(userId(), devId, 1050, TITLE_DOT, 1024, 8000, ByteCodec.pack(dot), -1, 0);
        }
        // A setting is written only if its read succeeded.
        if (sleep != null) {
            sleep.put("Time", sleepTime);
            save(SLEEP, -1, sleep);
        }
        if (lamp != null) {
            lamp.put("Enable", lampStatus == 1);
            save(LAMP, -1, lamp);
        }
        if (light != null && lightMode > 0) {
            light.put("Mode", lightMode);
            save(LIGHT, -1, light);
        }
        // With 5 languages, lanIndex 5 or -1 is skipped; the chosen name, not the index, is
        // written.
        if (languages != null && lanIndex >= 0 && lanIndex < languages.length) {
            save(LANGUAGE, -1, languages[lanIndex]);
        }
        if (volume != null) {
            save(VOLUME, channel, volume);
        }
        if (inVolume != null) {
            save(IN_VOLUME, channel, inVolume);
        }
        if (camera != null) {
            camera.PictureMirror = ByteCodec.hexLiteral(flipLeftRight);
            camera.PictureFlip = ByteCodec.hexLiteral(flipUpDown);
            save(CAMERA, channel, camera);
        }
        // Nothing was sent here, for example when no read succeeded and the name is unchanged, so
        // no answer will come and success is reported at once.
        if (pendingSaves.isEmpty()) {
            view.onSaveSuccess();
        }
    }

    /**
     * The name is added before sending, so its answer is counted.
     */
    private void save(String name, int channel, Object value) {
        pendingSaves.add(name);
        setConfig(name, channel, value);
    }

    /**
     * Answers for names not pending are ignored. With 3 writes where the second fails, onError
     * follows the third answer, and only once.
     */
    private void saveDone(String name, boolean success) {
        if (!pendingSaves.remove(name)) {
            return;
        }
        saveFailed |= !success;
        if (pendingSaves.isEmpty()) {
            if (saveFailed) {
                view.onError(FunSDK.TS("Save_Failed"));
            } else {
                view.onSaveSuccess();
            }
        }
    }

    /**
     * Channel 2 of a 1-entry array gives entry 0; an empty array gives null; a value that is not
     * an array is returned as is.
     */
    private static Object channelEntry(Object value, int channel) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            return array.isEmpty() ? null : array.get(channel >= 0 && channel < array.size() ? channel : 0);
        }
        return value;
    }

    /**
     * This runs after either language answer, because they come in any order; nothing is selected
     * until both are known, or if the current language is not in the list.
     */
    private void showLanguage() {
        if (languages == null || language == null) {
            return;
        }
        int index = Arrays.asList(languages).indexOf(language);
        if (index >= 0) {
            view.setLanguageSelection(index);
        }
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        Object doc = channelEntry(value, channel);
        if (LANGUAGES.equals(name) && value instanceof JSONArray) {
            // The whole list is kept. The options are the names translated by FunSDK.TS and the
            // values are the positions 0 to n-1, so lanIndex maps back into languages.
            languages = ((JSONArray) value).toArray(new String[0]);
            String[] options = new String[languages.length];
            int[] values = new int[languages.length];
            for (int i = 0; i < languages.length; i++) {
                options[i] = FunSDK.TS(languages[i]);
                values[i] = i;
            }
            view.setLanguageOptions(options, values);
            showLanguage();
        } else if (LANGUAGE.equals(name) && value != null) {
            language = String.valueOf(value);
            showLanguage();
        } else if (SLEEP.equals(name) && value instanceof JSONObject) {
            sleep = (JSONObject) value;
            view.setSleepTimeSelection(sleep.getIntValue("Time"));
        } else if (LIGHT.equals(name) && value instanceof JSONObject) {
            light = (JSONObject) value;
            view.setLightMode(light.getIntValue("Mode"));
        } else if (LAMP.equals(name) && value instanceof JSONObject) {
            lamp = (JSONObject) value;
            view.setLampState(lamp.getBooleanValue("Enable") ? 1 : 0);
        } else if (VOLUME.equals(name) && doc instanceof JSONObject) {
            volume = JSON.toJavaObject((JSONObject) doc, DevVolumeBean.class);
            view.showAudioVolume(volume);
        } else if (IN_VOLUME.equals(name) && doc instanceof JSONObject) {
            inVolume = JSON.toJavaObject((JSONObject) doc, DevVolumeBean.class);
            view.showMicVolume(inVolume);
        } else if (CAMERA.equals(name) && doc instanceof JSONObject) {
            camera = JSON.toJavaObject((JSONObject) doc, CameraParamBean.class);
            view.updateMirrorFlip(camera);
        }
    }

    @Override
    protected void onConfigSaved(String name) {
        saveDone(name, true);
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        // A failed read leaves its field null, so only the failed writes of this round are
        // counted.
        if (pendingSaves.contains(name)) {
            saveDone(name, false);
        }
    }

    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        // A negative arg1 is a refused rename: the old bytes go back into the DataCenter entry
        // before the failure is recorded.
        if (msg.what == EUIMSG.DEV_CHANGE) {
            SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(deviceId);
            if (msg.arg1 < 0 && info != null && oldDevName != null) {
                System.arraycopy(oldDevName, 0, info.st_1_Devname, 0, oldDevName.length);
            }
            saveDone("SysChangeDevInfo", msg.arg1 >= 0);
            return 0;
        }
        // Only a TitleDot command answer counts here; everything else goes to the base presenter.
        if (msg.what == EUIMSG.DEV_CMD && msgContent != null && TITLE_DOT.equals(msgContent.str)) {
            saveDone(TITLE_DOT, msg.arg1 >= 0);
            return 0;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }
}
