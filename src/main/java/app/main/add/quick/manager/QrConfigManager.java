/*
 * Finds the device that joined through the QR code by repeated LAN searches. startConfig schedules
 * one search, spaced at least MIN_INTERVAL_MS after the previous one. OnFunSDKResult collects
 * every answered serial into known. The first answered search only learns which devices were
 * present. After that, the first unseen serial wins: its net config goes to DataCenter and the run
 * stops. A search with no new device reports false, and the caller decides whether to search
 * again.
 */
package app.main.add.quick.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.main.DataCenter;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.codec.ByteCodec;
import app.main.add.quick.view.QuickConfigView;

/**
 * QR-code configuration: the phone shows the Wi-Fi settings and a config key as a QR code; the
 * device reads it and joins the network. This watches the LAN for a device that was not there when
 * the config started and reports it (its net config goes to DataCenter) or, after a search without
 * one, that none came yet.
 */
public class QrConfigManager implements IFunSDKResult {

    /**
     * Passed to DevSearchDevice as the length of each search.
     */
    private static final int SEARCH_TIMEOUT_MS = 3000;
    /**
     * Minimum gap between the starts of two consecutive searches.
     */
    private static final long MIN_INTERVAL_MS = 2000;

    private final QuickConfigView view;
    private final String configKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Serials seen in any search since this object was made; never cleared, so a device seen once
     * is never reported as new.
     */
    private final Set<String> known = new HashSet<>();
    private int handle;
    private boolean running;
    /**
     * True until the first search answers; that answer only fills known.
     */
    private boolean baseline = true;
    private long lastSearch;

    public QrConfigManager(QuickConfigView view) {
        this.view = view;
        byte[] b = new byte[4];
        new SecureRandom().nextBytes(b);
        // Four random bytes printed as eight lowercase hex digits.
        configKey = String.format(Locale.ROOT, "%02x%02x%02x%02x", b[0], b[1], b[2], b[3]);
    }

    /** The key the QR code carries, so the device's answer can be told apart. */
    public String getConfigKey() {
        return configKey;
    }

    public void startConfig(String key) {
        // The handle comes from FunSDK.GetId with this listener and is the one every search uses.
        handle = FunSDK.GetId(handle, this);
        if (!running) {
            running = true;
            // On a restart after stop, baseline stays on only if nothing is known yet, so devices
            // seen earlier remain excluded.
            baseline = baseline && known.isEmpty();
        }
        // Delay that keeps searches apart: last search at 10000 ms and now 10500 ms gives a wait
        // of 1500 ms. The first call has lastSearch 0, so it searches at once.
        long wait = Math.max(0, lastSearch + MIN_INTERVAL_MS - System.currentTimeMillis());
        main.postDelayed(() -> {
            // Checked again after the delay, since stop may have run in between; stop also removes
            // the posted task.
            if (running) {
                lastSearch = System.currentTimeMillis();
                FunSDK.DevSearchDevice(handle, SEARCH_TIMEOUT_MS, 0);
            }
        }, wait);
    }

    public void stop() {
        running = false;
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.SEARCH_DEVICE || !running) {
            return 0;
        }
        // arg2 carries the number of answers, and a negative count is treated as 0. One empty
        // struct per answer is filled from pData.
        int count = Math.max(0, msg.arg2);
        SDK_CONFIG_NET_COMMON_V2[] found = new SDK_CONFIG_NET_COMMON_V2[count];
        for (int i = 0; i < count; i++) {
            found[i] = new SDK_CONFIG_NET_COMMON_V2();
        }
        if (count > 0 && content != null && content.pData != null) {
            ByteCodec.unpackObjects(found, content.pData);
        }
        SDK_CONFIG_NET_COMMON_V2 newcomer = null;
        for (SDK_CONFIG_NET_COMMON_V2 net : found) {
            String sn = ByteCodec.decodeUtf8Text(net.st_14_sSn);
            // known.add is true only the first time a serial is seen, and every serial is added
            // even after a newcomer is picked, so only the first new one is reported.
            if (known.add(sn) && !baseline && newcomer == null) {
                newcomer = net;
            }
        }
        if (baseline) {
            // The first search only learns which devices were already there.
            baseline = false;
            view.onQrCodeConfigResult(false);
            return 0;
        }
        if (newcomer != null) {
            // Cleared so later search results are ignored until startConfig runs again.
            running = false;
            DataCenter.getInstance().setNetCommonConfig(newcomer);
            view.onQrCodeConfigResult(true);
        } else {
            view.onQrCodeConfigResult(false);
        }
        return 0;
    }
}
