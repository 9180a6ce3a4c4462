package app.misc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.base.util.CommonUtils;

/**
 * The phone's Wi-Fi for the add-device and network screens: current network, scans, joining a
 * network, and the rules for telling a device's own hotspot (AP mode) from a router.
 */
public class ConfigManager {

    /** Hotspot names a device opens in AP mode start with one of these, followed by its id. */
    private static final String[] DEVICE_AP_PREFIXES = {"bullet_", "camera_", "ipc_"};
    /** Device type announced by each prefix above (same order); 0 = unknown. */
    private static final int[] DEVICE_AP_TYPES = {7, 7, 7};

    private static ConfigManager instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final List<ScanResult> scanResults = new ArrayList<>();
    /** 0 when the last scan delivered results, otherwise why it did not (1 refused, 2 timed out). */
    private int scanError;

    public interface ScanCallback {
        /** The scan result for the requested SSID, or null when it was not seen. */
        void onScanResult(ScanResult scanResult);
    }

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public static ConfigManager get(Context context) {
        return getInstance(context);
    }

    public static void init(Context context) {
        if (context != null) {
            getInstance(context);
        }
    }

    // ------------------------------------------------------------------ naming rules

    public static boolean isDeviceApSsid(String ssid) {
        return indexOfApPrefix(ssid) >= 0;
    }

    public static int getDeviceTypeFromSsid(String ssid) {
        int i = indexOfApPrefix(ssid);
        return i < 0 ? 0 : DEVICE_AP_TYPES[i];
    }

    /** True when id is a device hotspot name (a device in AP mode). */
    public static boolean isValidDeviceId(String id) {
        return isDeviceApSsid(id);
    }

    /** Device type read from a device hotspot name (0 for another name). */
    public static int parseDeviceType(String id) {
        return getDeviceTypeFromSsid(id);
    }

    /** Device type for an AP-mode login, where the account name is the device's hotspot name. */
    public static int resolveDeviceType(String accountName) {
        return getDeviceTypeFromSsid(accountName);
    }

    public static boolean containsText(String text, String part) {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    public static boolean isSsidEmpty(String ssid) {
        String s = CommonUtils.formatSsid(ssid);
        return s.isEmpty() || "<unknown ssid>".equals(s) || "0x".equals(s);
    }

    private static int indexOfApPrefix(String ssid) {
        if (ssid == null) {
            return -1;
        }
        String s = CommonUtils.formatSsid(ssid).toLowerCase(Locale.ROOT);
        for (int i = 0; i < DEVICE_AP_PREFIXES.length; i++) {
            if (s.startsWith(DEVICE_AP_PREFIXES[i]) && s.length() > DEVICE_AP_PREFIXES[i].length()) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ current network

    public WifiInfo getWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** SSID of the network the phone is on, as the phone reports it (quoted), or null. */
    public String getConnectionInfo() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getSSID();
    }

    public String getSSID() {
        return getConnectionInfo();
    }

    /** SSID of the network the phone is on, without quotes; "" when none. */
    public String getCurrentSsid() {
        return isSsidEmpty(getConnectionInfo()) ? "" : CommonUtils.formatSsid(getConnectionInfo());
    }

    /** In AP mode the phone is on the device's hotspot and logs in under its name. */
    public String getAccountName() {
        return getCurrentSsid();
    }

    /** The phone's Wi-Fi connection with the address DHCP gave it (getIpAddress() 0 while it has none). */
    public WifiInfo getDhcpInfo() {
        return getWifiInfo();
    }

    /** The router's DHCP lease: the phone's address, gateway, mask and DNS, passed on to the config screens. */
    public DhcpInfo getDhcpData() {
        return wifiManager == null ? new DhcpInfo() : wifiManager.getDhcpInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        WifiInfo info = getWifiInfo();
        return isWifiEnabled() && info != null && info.getNetworkId() != -1 && !isSsidEmpty(info.getSSID());
    }

    /** The phone is on the network ssid. */
    public boolean isConnected(String ssid) {
        return isWifiConnected() && !isSsidEmpty(ssid) && CommonUtils.formatSsid(ssid).equals(getCurrentSsid());
    }

    @SuppressWarnings("deprecation")
    public void openWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /** Scanning needs the location permission (and location on) from Android 6 on. */
    public boolean needsLocationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ------------------------------------------------------------------ scans

    /**
     * Starts a scan and, off the main thread, waits up to timeoutMs for its results; the results
     * are then read with getScanResults. type tells what the scan is for (1 device hotspots,
     * 2 routers); callers filter the list themselves.
     */
    @SuppressWarnings("deprecation")
    public void startScan(Activity activity, int type, int timeoutMs) {
        if (wifiManager == null) {
            scanError = 1;
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                done.countDown();
            }
        };
        boolean wait = Looper.myLooper() != Looper.getMainLooper();
        if (wait) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        boolean started = wifiManager.startScan();
        scanError = started ? 0 : 1;
        if (wait) {
            try {
                if (started && !done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                    scanError = 2;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                context.unregisterReceiver(receiver);
            }
        }
        synchronized (scanResults) {
            scanResults.clear();
            List<ScanResult> list = wifiManager.getScanResults();
            if (list != null) {
                scanResults.addAll(list);
            }
        }
    }

    /** The results of the last scan (a new ArrayList each call). */
    public List<ScanResult> getScanResults() {
        synchronized (scanResults) {
            if (scanResults.isEmpty() && wifiManager != null && wifiManager.getScanResults() != null) {
                scanResults.addAll(wifiManager.getScanResults());
            }
            return new ArrayList<>(scanResults);
        }
    }

    public int getScanResultCount() {
        synchronized (scanResults) {
            return scanResults.size();
        }
    }

    public int getScanError() {
        return scanError;
    }

    public ScanResult findScanResult(String ssid) {
        String wanted = CommonUtils.formatSsid(ssid);
        for (ScanResult result : getScanResults()) {
            if (wanted.equals(result.SSID)) {
                return result;
            }
        }
        return null;
    }

    public ScanResult findScanResultBySsid(String ssid) {
        return findScanResult(ssid);
    }

    /** Answers with the scan result of ssid from the phone's latest scan (null when not seen). */
    public void requestScanResult(String ssid, ScanCallback callback) {
        if (callback != null) {
            callback.onScanResult(findScanResult(ssid));
        }
    }

    // ------------------------------------------------------------------ joining

    @SuppressWarnings("deprecation")
    public WifiConfiguration buildWifiConfig(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + CommonUtils.formatSsid(ssid) + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network to the phone's list; returns its network id, -1 on refusal. */
    @SuppressWarnings("deprecation")
    public int addNetwork(WifiConfiguration config) {
        return wifiManager == null || config == null ? -1 : wifiManager.addNetwork(config);
    }

    /**
     * Joins ssid with the password stored for it (withStoredPassword) or as an open network such
     * as a device hotspot; returns the network id, 0 or less when the phone refused.
     */
    public int connect(String ssid, boolean withStoredPassword) {
        String password = withStoredPassword
                ? app.alarm.push.WifiPasswordStore.getInstance(context).getPassword(context, ssid) : null;
        int id = addNetwork(buildWifiConfig(ssid, password));
        return id != -1 && wifiManager.enableNetwork(id, true) ? id : -1;
    }

    /** Removes the network with this id from the phone's list. */
    @SuppressWarnings("deprecation")
    public boolean removeNetwork(int id) {
        return wifiManager != null && wifiManager.removeNetwork(id);
    }

    /** Joins ssid (password null or empty for an open network such as a device hotspot). */
    @SuppressWarnings("deprecation")
    public boolean connect(String ssid, String password) {
        int id = addNetwork(buildWifiConfig(ssid, password));
        return id != -1 && wifiManager.enableNetwork(id, true);
    }
}
