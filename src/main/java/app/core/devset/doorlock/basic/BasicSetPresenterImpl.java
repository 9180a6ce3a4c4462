/*
 * Loads the door lock's basic settings from three sources: the locally cached device info, the
 * camera parameters and the shutdown document. The last two are cached so they can be written
 * back. getConfig issues both device requests without waiting for either, and each value goes to
 * the view as it arrives. setConfig chains four saves through Step callbacks, and each save starts
 * only after the previous one succeeded, so any failure ends the chain. A step is skipped by
 * calling next directly when its source never loaded, or when its input is unchanged or absent.
 */
package app.core.devset.doorlock.basic;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.main.DataCenter;

import java.util.List;
import java.util.Locale;

import app.codec.ByteCodec;
import app.device.settings.DeviceConfigManager;
import app.main.devset.doorlock.DoorLockConfigClient;
import app.module.device.devconfig.ConfigCallback;

/**
 * The name is the device's name in the account's list; the flips are Camera.Param's PictureMirror
 * (left-right) and PictureFlip (up-down); the sleep time is SleepTime in System.ManageShutDown;
 * the title is drawn with TitleDot. A save writes them one after the other and reports success
 * once all are written.
 */
public class BasicSetPresenterImpl implements BasicSetPresenter {

    private static final String SHUT_DOWN = "System.ManageShutDown";

    private final BasicSetView view;
    private final DeviceConfigManager configManager = new DeviceConfigManager();
    private final DoorLockConfigClient client = new DoorLockConfigClient();
    /**
     * Last camera parameters read. It is null before the read answers or after a failed read, and
     * in that case saveFlip is skipped.
     */
    private CameraParamBean cameraParam;
    /**
     * Last shutdown document read. saveSleepTime edits this same object in place and writes it
     * back, so the other keys read from the device are sent unchanged.
     */
    private JSONObject shutDown;

    public BasicSetPresenterImpl(BasicSetView view) {
        this.view = view;
    }

    @Override
    public void getConfig(String devId, int channel) {
        // The name comes from the local device list, not from the device, so the view gets it
        // before either request answers.
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        if (info != null) {
            view.onDevName(info.getDevName());
        }
        configManager.getCameraParam(devId, channel, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The answer may be the bean itself or a list whose first item is the bean;
                // anything else yields null.
                cameraParam = firstOf(data, CameraParamBean.class);
                if (cameraParam != null) {
                    // flag parses the stored strings, and an empty or unparseable one counts as 0.
                    view.onFlip(flag(cameraParam.PictureMirror), flag(cameraParam.PictureFlip));
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                // Clearing the cache makes a later save skip the flip step instead of writing
                // stale values.
                cameraParam = null;
            }
        });
        client.get(devId, SHUT_DOWN, new ConfigCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Only an object-shaped answer is kept. A null answer, an array or a bare value
                // leaves shutDown as it was and shows nothing.
                Object value = json == null ? null : JSON.parse(json);
                if (value instanceof JSONObject) {
                    shutDown = (JSONObject) value;
                    // getIntValue yields 0 when SleepTime is missing.
                    view.onSleepTime(shutDown.getIntValue("SleepTime"));
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                shutDown = null;
            }
        });
    }

    @Override
    public void setConfig(String devId, int channel, String devName, int sleepTime, SDK_TitleDot osdDot,
                          int flipLeftRight, int flipUpDown) {
        view.showProgress(true);
        // The nested lambdas fix the order: name, flip, sleep time, title. Each step receives the
        // rest of the chain as next, and only the innermost step hides progress and reports
        // success.
        saveName(devId, devName, () -> saveFlip(devId, channel, flipLeftRight, flipUpDown,
                () -> saveSleepTime(devId, sleepTime, () -> saveTitle(devId, osdDot, () -> {
                    view.showProgress(false);
                    view.onSaveSuccess();
                }))));
    }

    private void saveName(String devId, String devName, Runnable next) {
        SDBDeviceInfo info = DataCenter.getInstance().findDeviceInfo(devId);
        // Nothing is written when the device is not in the local list, when the new name is empty,
        // or when it equals the current one; the chain simply continues.
        if (info == null || TextUtils.isEmpty(devName) || devName.equals(info.getDevName())) {
            next.run();
            return;
        }
        // Keeps a copy so the name buffer can be restored if the device rejects the change.
        final byte[] oldName = info.st_1_Devname.clone();
        // Zeroing the buffer first means no bytes of a longer old name remain after the new name.
        java.util.Arrays.fill(info.st_1_Devname, (byte) 0);
        ByteCodec.copyStringTo(info.st_1_Devname, devName);
        final Step step = new Step(next);
        configManager.changeDevInfo(info, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                step.onSuccess(data);
            }

            @Override
            public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
                // Puts the old bytes back so the local list matches the device again after a
                // failed rename.
                System.arraycopy(oldName, 0, info.st_1_Devname, 0, oldName.length);
                step.onFailed(msg, msgContent, errMsg);
            }
        });
    }

    private void saveFlip(String devId, int channel, int flipLeftRight, int flipUpDown, Runnable next) {
        // No camera parameters were read, so there is no document to write back; the chain skips
        // to the next step.
        if (cameraParam == null) {
            next.run();
            return;
        }
        // Each flag is written back as 8-digit uppercase hex, e.g. 1 becomes "0x00000001".
        cameraParam.PictureMirror = String.format(Locale.US, "0x%08X", flipLeftRight);
        cameraParam.PictureFlip = String.format(Locale.US, "0x%08X", flipUpDown);
        configManager.setCameraParam(devId, channel, cameraParam, new Step(next));
    }

    private void saveSleepTime(String devId, int sleepTime, Runnable next) {
        if (shutDown == null) {
            next.run();
            return;
        }
        // Only SleepTime changes; the rest of the document that was read is sent back as it was.
        shutDown.put("SleepTime", sleepTime);
        client.set(devId, SHUT_DOWN, shutDown, new Step(next));
    }

    private void saveTitle(String devId, SDK_TitleDot osdDot, Runnable next) {
        // A null title skips only this step, so the chain still goes on to report success.
        if (osdDot == null) {
            next.run();
            return;
        }
        configManager.setTitleDot(devId, osdDot, new Step(next));
    }

    /** A step of the save: the next one on success; the error shown (and the save ended) on failure. */
    private final class Step implements ConfigCallback<Object> {
        private final Runnable next;

        Step(Runnable next) {
            this.next = next;
        }

        @Override
        public void onSuccess(Object data) {
            next.run();
        }

        @Override
        public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
            // The chain stops here because next never runs, so progress has to be hidden now
            // rather than at the end.
            view.showProgress(false);
            // The message is shown only when the view is itself a Context. If errMsg is empty, the
            // text FunSDK.TS("Save_Failed") is used instead.
            if (view instanceof android.content.Context) {
                android.widget.Toast.makeText((android.content.Context) view,
                        TextUtils.isEmpty(errMsg) ? FunSDK.TS("Save_Failed") : errMsg, android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads a stored flip value as an int. Empty, null or unparseable input gives 0 instead of
     * throwing.
     */
    private static int flag(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return ByteCodec.parseIntLiteral(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T firstOf(Object data, Class<T> cls) {
        if (cls.isInstance(data)) {
            return (T) data;
        }
        if (data instanceof List && !((List<?>) data).isEmpty() && cls.isInstance(((List<?>) data).get(0))) {
            return (T) ((List<?>) data).get(0);
        }
        return null;
    }
}
