/*
 * Caches device config beans per device and config name, reads and writes them through FunSDK, and
 * sends each reply to every registered ConfigCallback. create hands out one shared manager per
 * device id, and release unregisters it from FunSDK once the last callback key is gone. A read
 * records the bean class for its name; OnFunSDKResult parses the reply, caches the bean, pushes
 * field values into the matching config views and notifies. saveConfig later copies the view
 * values back into that same bean and sends it, so a save needs a successful read first.
 */
package app.alarm.push;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.sydevia.data.ConfigView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.codec.ByteCodec;
import app.config.ConfigCallback;
import app.widget.dialog.loading.LoadingDialog;

/**
 * One per device: reads device configs by name and keeps each parsed bean, so that a screen can
 * edit the bean got by getConfig and save it back. Replies reach every registered callback
 * (onConfigResult / onConfigFailed with 0 for a read, 1 for a save, 2 for a general command).
 * Views added with addConfigView show a field of their config's bean and give it back on save.
 */
public class DeviceConfigManager implements IFunSDKResult {

    /**
     * Type codes passed to the callbacks, telling which kind of request a reply or failure belongs
     * to.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_SET = 1;
    public static final int TYPE_CMD = 2;

    /**
     * Keyed by device id; create reuses an existing entry and release removes it.
     */
    private static final Map<String, DeviceConfigManager> INSTANCES = new HashMap<>();

    private final String devId;
    /**
     * Handle under which FunSDK reports this manager's replies; the constructor registers this
     * object as the receiver and release unregisters it.
     */
    private int userHandle;
    /**
     * Replaced by every create call, so the loading dialog follows the screen that last asked for
     * this manager.
     */
    private Context context;
    /**
     * Insertion-ordered, so callbacks are told in registration order; registering again under an
     * existing key replaces that callback and keeps its place.
     */
    private final Map<String, ConfigCallback> callbacks = new LinkedHashMap<>();
    /**
     * Parsed beans by config name: requestConfig answers from here, getConfig hands out the live
     * object a screen edits, and saveConfig sends it.
     */
    private final Map<String, Object> configs = new HashMap<>();
    /**
     * Bean class per name from the last read or command; when the class is null the reply is not
     * parsed.
     */
    private final Map<String, Class<?>> classes = new HashMap<>();
    private final List<ConfigView> configViews = new ArrayList<>();

    private DeviceConfigManager(String devId) {
        this.devId = devId;
        userHandle = FunSDK.GetId(userHandle, this);
    }

    /** The manager of devId, with callback registered under key. */
    public static synchronized DeviceConfigManager create(Context context, String key, String devId, ConfigCallback callback) {
        DeviceConfigManager manager = INSTANCES.get(devId);
        if (manager == null) {
            manager = new DeviceConfigManager(devId);
            INSTANCES.put(devId, manager);
        }
        // The manager is reused but not reset, so configs cached for an earlier screen are still
        // served.
        manager.context = context;
        manager.addCallback(key, callback);
        return manager;
    }

    public static DeviceConfigManager getInstance(Context context, String key, String devId, ConfigCallback callback) {
        return create(context, key, devId, callback);
    }

    public void addCallback(String key, ConfigCallback callback) {
        if (callback != null) {
            callbacks.put(key, callback);
        }
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public void unregisterCallback(String key) {
        removeCallback(key);
    }

    /** Drops the callback of key; the last one gone, the manager leaves FunSDK and its cache goes. */
    public synchronized void release(String key) {
        removeCallback(key);
        // A screen that releases its key while another key is still held leaves the manager and
        // its cache alive.
        if (callbacks.isEmpty()) {
            FunSDK.UnRegUser(userHandle);
            INSTANCES.remove(devId);
            configs.clear();
            configViews.clear();
        }
    }

    public Object getConfig(String name) {
        return configs.get(name);
    }

    /** Reads name for channel (-1 none); answers at once from the cache when it holds name. */
    public void requestConfig(String name, int channel, Class<?> cls, boolean showLoading) {
        // A cache hit notifies every callback with TYPE_GET inside this call. channel and cls are
        // then ignored, so a name cached for one channel returns that same bean when asked for
        // another.
        if (configs.containsKey(name)) {
            notifyResult(name, TYPE_GET);
            return;
        }
        refreshConfig(name, channel, cls, showLoading);
    }

    /** Reads name from the device even when the cache holds it. */
    public void refreshConfig(String name, int channel, Class<?> cls, boolean showLoading) {
        // Recorded before the request, because the reply parser looks the class up by name.
        classes.put(name, cls);
        showLoading(showLoading);
        FunSDK.DevGetConfigByJson(userHandle, devId, name, 1024, channel, 8000, 0);
    }

    /** Reads name from the device and shows it in the config views added for it. */
    public void requestViewConfig(String name, int channel, Class<?> cls, boolean showLoading) {
        refreshConfig(name, channel, cls, showLoading);
    }

    /**
     * Writes the cached bean of name (as edited by the caller, with the values of its config views)
     * to channel. False when name has not been read yet, so nothing is sent.
     */
    public boolean saveConfig(String name, int channel, boolean showLoading) {
        Object bean = configs.get(name);
        if (bean == null) {
            return false;
        }
        // View values overwrite the bean's fields first, so direct bean edits and view edits are
        // both sent; a view holding null leaves its field as it is.
        for (ConfigView view : configViews) {
            if (name.equals(configName(view))) {
                writeField(bean, view.getFieldName(), view.getValue());
            }
        }
        showLoading(showLoading);
        FunSDK.DevSetConfigByJson(userHandle, devId, name,
                HandleConfigData.getSendData(HandleConfigData.getFullName(name, channel), bean), channel, 8000, 0);
        return true;
    }

    public boolean setConfig(String name, int channel, boolean showLoading) {
        return saveConfig(name, channel, showLoading);
    }

    /** A general command (cmdId) carrying json; with cls its answer is kept as the bean of name. */
    public void sendCommand(String name, int cmdId, String json, Class<?> cls, boolean showLoading) {
        sendCommand(name, cmdId, json, cls, -1, showLoading);
    }

    /** The same command for channel (-1 none). */
    public void sendCommand(String name, int cmdId, String json, Class<?> cls, int channel, boolean showLoading) {
        classes.put(name, cls);
        showLoading(showLoading);
        FunSDK.DevCmdGeneral(userHandle, devId, cmdId, name, -1, 8000,
                json == null ? null : json.getBytes(StandardCharsets.UTF_8), channel, 0);
    }

    public void addConfigView(ConfigView view) {
        configViews.add(view);
    }

    /** Removes the config views of config name. */
    public void removeConfigView(String name) {
        configViews.removeIf(view -> name.equals(configName(view)));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msgContent == null || msgContent.str == null) {
            return 0;
        }
        int type;
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            type = TYPE_GET;
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            type = TYPE_SET;
        } else if (msg.what == EUIMSG.DEV_CMD) {
            type = TYPE_CMD;
        } else {
            return 0;
        }
        String name = msgContent.str;
        // Dismissed on every reply of the three kinds, before success is known, even when this
        // request showed no dialog.
        if (context != null && LoadingDialog.hasInstance(context)) {
            LoadingDialog.getInstance(context).dismiss();
        }
        // A negative arg1 marks failure, and any cached bean is left unchanged.
        if (msg.arg1 < 0) {
            notifyFailed(name, type);
            return 0;
        }
        // Save replies are not parsed, so the cached bean stays as it was sent; reads and commands
        // with a known class replace it.
        if (type != TYPE_SET && classes.get(name) != null) {
            HandleConfigData<Object> data = new HandleConfigData<>();
            String json = msgContent.pData == null ? null : ByteCodec.decodeUtf8Text(msgContent.pData);
            // A parse failure or an empty result is reported as a failure of the same type, and
            // nothing is cached.
            if (!data.getDataObj(json, classes.get(name)) || data.getObj() == null) {
                notifyFailed(name, type);
                return 0;
            }
            Object obj = data.getObj();
            // A channel config comes back as a list of one bean per channel asked.
            if (obj instanceof List && ((List<?>) obj).size() == 1) {
                obj = ((List<?>) obj).get(0);
            }
            // Example: a reply holding one bean for one channel caches that bean; a reply of two
            // beans is cached as the list itself.
            configs.put(name, obj);
            for (ConfigView view : configViews) {
                if (name.equals(configName(view))) {
                    view.setValue(readField(obj, view.getFieldName()));
                }
            }
        }
        notifyResult(name, type);
        return 0;
    }

    private void notifyResult(String name, int type) {
        // Iterates over a copy, so a callback may add or remove callbacks, or release the manager,
        // while being notified.
        for (ConfigCallback callback : new ArrayList<>(callbacks.values())) {
            callback.onConfigResult(name, type);
        }
    }

    private void notifyFailed(String name, int type) {
        for (ConfigCallback callback : new ArrayList<>(callbacks.values())) {
            callback.onConfigFailed(name, type);
        }
    }

    private void showLoading(boolean show) {
        if (show && context instanceof Activity && !((Activity) context).isFinishing()) {
            LoadingDialog.getInstance(context).show();
        }
    }

    /** The config name of a view: its tag, the part of its class name before ':'. */
    private static String configName(ConfigView view) {
        // Example: a view class name Foo:Bar belongs to config Foo; a name without a colon is
        // taken whole.
        String className = view.getClassName();
        int colon = className.indexOf(':');
        return colon < 0 ? className : className.substring(0, colon);
    }

    private static Object readField(Object bean, String fieldName) {
        try {
            // getField finds only public fields, inherited ones included; a missing or
            // inaccessible field gives the view null instead of an error.
            Field field = bean.getClass().getField(fieldName);
            return field.get(bean);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void writeField(Object bean, String fieldName, Object value) {
        // A null value never clears a field.
        if (value == null) {
            return;
        }
        try {
            Field field = bean.getClass().getField(fieldName);
            Class<?> type = field.getType();
            // Only four pairings are written: Integer into an int field, Boolean into a boolean
            // field, Integer into a boolean as nonzero (2 gives true, 0 false), and any value into
            // a String field through String.valueOf (5 gives "5"). Any other pair, such as a
            // String for an int field, is skipped without notice.
            if ((type == int.class || type == Integer.class) && value instanceof Integer) {
                field.set(bean, value);
            } else if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
                field.set(bean, value);
            } else if ((type == boolean.class || type == Boolean.class) && value instanceof Integer) {
                field.set(bean, (Integer) value != 0);
            } else if (type == String.class) {
                field.set(bean, String.valueOf(value));
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
