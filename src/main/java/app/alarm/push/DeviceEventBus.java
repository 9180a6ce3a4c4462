/*
 * Singleton that gates actions on a device and relays live-view events by device id.
 * verifyDeviceAccess first looks the device up in DataCenter, then asks ChannelInfoManager for its
 * cloud capabilities and turns them into a go or used-up answer; checkDevice takes the same path
 * with the tip always on. Per device id it also keeps screen owners with their ChannelEvents, and
 * sets of OnDeviceEventListener, which the notify methods and handleTip call. Tips the user
 * dismissed are remembered per device for as long as the singleton lives.
 */
package app.alarm.push;

import android.app.Activity;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import java.util.Map;

import app.core.manager.channel.ChannelInfoManager;

/**
 * Checks made before the app acts on a device from its list row: the device is in the list, and
 * for a cellular (4G) device whether its data plan is used up or expired ("pass flow").
 */
public final class DeviceEventBus {
    /**
     * Synchronized set, since tips may be dismissed and checked from different threads; nothing
     * here removes an entry.
     */
    private final java.util.Set<String> ignoredTips = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private static final DeviceEventBus INSTANCE = new DeviceEventBus();

    /** ok: the device may be used; isPassFlow: its cellular data is used up or expired. */
    public interface DeviceAccessCallback {
        void onResult(boolean ok, boolean isPassFlow);
    }

    /** isData: the device may be opened; isCancel: it may not, because its data plan is used up. */
    public interface Callback {
        void onResult(boolean isData, boolean isCancel);
    }

    /** Checks devId before its page or menu opens (see verifyDeviceAccess). */
    public void checkDevice(String devId, Activity activity, Callback callback) {
        if (callback != null) {
            // The method reference adapts Callback to DeviceAccessCallback: isData receives ok and
            // isCancel receives isPassFlow.
            verifyDeviceAccess(devId, activity, true, callback::onResult);
        }
    }

    private DeviceEventBus() {
    }

    public static DeviceEventBus getInstance() {
        return INSTANCE;
    }

    public void checkDeviceAccess(String devId, Activity activity, DeviceAccessCallback callback) {
        verifyDeviceAccess(devId, activity, false, callback);
    }

    /** As checkDeviceAccess; with showTip the user is told when the data plan is used up. */
    public void verifyDeviceAccess(String devId, Activity activity, boolean showTip, DeviceAccessCallback callback) {
        if (callback == null) {
            return;
        }
        // An unknown or null device is refused at once as (false, false), with no cloud query and
        // no tip.
        boolean known = devId != null && DataCenter.getInstance().findDeviceInfo(devId) != null;
        if (!known) {
            callback.onResult(false, false);
            return;
        }
        // The answer comes from the queryCloudInfo callback, not from this call; for a known
        // device ok and isPassFlow always come back as opposites.
        ChannelInfoManager.getInstance().queryCloudInfo(activity, devId, false, caps -> {
            boolean passFlow = isFlowUsedUp(caps);
            // The toast needs a live activity, but the answer is delivered whether or not it is
            // shown.
            if (passFlow && showTip && activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, FunSDK.TS("TR_Flow_Run_Out"), Toast.LENGTH_LONG).show();
            }
            callback.onResult(!passFlow, passFlow);
        });
    }

    private static boolean isFlowUsedUp(Map<String, Object> caps) {
        // The flags must be Boolean TRUE objects; a missing key, the string "true" or a number
        // counts as false, so such a device is not reported used up.
        if (caps == null || !Boolean.TRUE.equals(caps.get("net.cellular.support"))) {
            return false;
        }
        // A cellular device whose cellular data is disabled is treated as used up.
        if (!Boolean.TRUE.equals(caps.get("net.cellular.enable"))) {
            return true;
        }
        double used = number(caps.get("net.cellular.used"));
        double space = number(caps.get("net.cellular.storagespace"));
        // Example: 1024 used of 1024 gives true and 500 of 1024 gives false; a missing or zero
        // storagespace reads as 0 and gives true.
        return space <= 0 || used >= space;
    }

    /**
     * Numbers are taken as they are and other values are parsed from their text, so "12.5" gives
     * 12.5; null or unparseable text gives 0.
     */
    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- channel events of live views

    /** What a live view answers and is told about the channels it plays of a device. */
    public interface ChannelEvents {
        /** Whether the owner's channel of devId is playing. */
        boolean isChannelActive(String devId);

        void onDeviceClosed(String devId);

        /** The device's channels should play again (e.g. after a wake-up). */
        void onChannelRefresh(String devId);

        /** The device is ready again: windows waiting for it can be set up. */
        void onChannelReady(String devId);

        /** The device's channels should pause; a live view that does not pause ignores it. */
        default void onDevicePaused(String devId) {
        }
    }

    /**
     * Device id to owner to events; registering the same owner again replaces its events, and an
     * owner map stays in place after it empties.
     */
    private final Map<String, Map<Object, ChannelEvents>> channelSubscribers = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Copy-on-write sets, so a listener may remove itself while being notified; adding the same
     * listener twice keeps one entry.
     */
    private final Map<String, java.util.Set<app.core.listener.OnDeviceEventListener>> deviceListeners = new java.util.concurrent.ConcurrentHashMap<>();

    /** owner (a screen) follows the channel events of devId through events; once per owner and device. */
    public void register(String devId, Object owner, ChannelEvents events) {
        // Null arguments are dropped silently, since the concurrent maps reject null keys and
        // values.
        if (devId != null && owner != null && events != null) {
            channelSubscribers.computeIfAbsent(devId, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(owner, events);
        }
    }

    public void unregister(String devId, Object owner) {
        Map<Object, ChannelEvents> owners = devId == null ? null : channelSubscribers.get(devId);
        if (owners != null) {
            owners.remove(owner);
        }
    }

    /** listener is told of the play-state events of devId (notifyDeviceEvent). */
    public void addListener(String devId, app.core.listener.OnDeviceEventListener listener) {
        if (devId != null && listener != null) {
            deviceListeners.computeIfAbsent(devId, k -> new java.util.concurrent.CopyOnWriteArraySet<>()).add(listener);
        }
    }

    public void removeListener(String devId, app.core.listener.OnDeviceEventListener listener) {
        java.util.Set<app.core.listener.OnDeviceEventListener> set = devId == null ? null : deviceListeners.get(devId);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void notifyDeviceEvent(String devId, int type, int channel, int state) {
        java.util.Set<app.core.listener.OnDeviceEventListener> set = devId == null ? null : deviceListeners.get(devId);
        if (set != null) {
            for (app.core.listener.OnDeviceEventListener listener : set) {
                // type, channel and state are passed through unchanged, and the listeners run on
                // the caller's thread.
                listener.onDeviceEvent(devId, type, channel, state);
            }
        }
    }

    public void notifyChannelReady(String devId) {
        for (ChannelEvents events : subscribers(devId)) {
            events.onChannelReady(devId);
        }
    }

    public void notifyDeviceClosed(String devId) {
        for (ChannelEvents events : subscribers(devId)) {
            events.onDeviceClosed(devId);
        }
    }

    /** The user tapped the tip over a device's window: its channels that do not play start again. */
    public void handleTip(String devId) {
        for (ChannelEvents events : subscribers(devId)) {
            // Owners whose channel already plays are skipped and get no refresh.
            if (!events.isChannelActive(devId)) {
                events.onChannelRefresh(devId);
            }
        }
    }

    /** The user dismissed the mobile-data tip over a device's window: it is not shown again for it. */
    public void ignoreTip(String devId) {
        if (devId != null) {
            ignoredTips.add(devId);
        }
    }

    public boolean isTipIgnored(String devId) {
        return devId != null && ignoredTips.contains(devId);
    }

    private java.util.List<ChannelEvents> subscribers(String devId) {
        Map<Object, ChannelEvents> owners = devId == null ? null : channelSubscribers.get(devId);
        // Returns a copy, so a subscriber may unregister during a notification; a null or unknown
        // device gives an empty list.
        return owners == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(owners.values());
    }
}
