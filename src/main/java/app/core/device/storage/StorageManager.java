/*
 * A single shared checker that asks devices whether newer firmware exists and broadcasts each
 * result with its device id. getInstance both creates the manager and subscribes a context that
 * implements Listener, so such a screen only needs removeListener when it goes away. loadStorage
 * ties the seq of each request to its device, so the answer can be reported under that device.
 */
package app.core.device.storage;

import android.content.Context;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What a device stores of its firmware: loadStorage asks the device whether a newer firmware is
 * available, and the listeners hear it (a DevFirmwareInfoBean when newer firmware exists, null
 * when the device is up to date).
 */
public final class StorageManager implements IFunSDKResult {

    public interface Listener {
        void onFirmwareChecked(String devId, DevFirmwareInfoBean devFirInfo);
    }

    private static StorageManager instance;

    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, String> requestDevices = new HashMap<>();
    private int userId;
    private int nextSeq = 1;

    private StorageManager() {
    }

    /** The one manager; a context that is a Listener starts hearing it. */
    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager();
        }
        if (context instanceof Listener) {
            // The set ignores repeated adds, so calling getInstance again from the same screen
            // does not double its callbacks.
            instance.listeners.add((Listener) context);
        }
        return instance;
    }

    public void loadStorage(String devId) {
        userId = FunSDK.GetId(userId, this);
        int seq = nextSeq++;
        requestDevices.put(seq, devId);
        FunSDK.DevCheckUpgradeAllNet(userId, devId, seq);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.CHECK_UPGRADE || msgContent == null) {
            return 0;
        }
        String devId = requestDevices.remove(msgContent.seq);
        // A failed check (negative arg1) is not reported at all.
        if (devId == null || msg.arg1 < 0) {
            return 0;
        }
        // An arg1 above 0 means newer firmware exists and gives a new, empty bean; 0 gives null,
        // meaning up to date.
        DevFirmwareInfoBean info = msg.arg1 > 0 ? new DevFirmwareInfoBean() : null;
        for (Listener l : listeners) {
            l.onFirmwareChecked(devId, info);
        }
        return 0;
    }
}
