/*
 * Keeps one process-wide instance whose maps, keyed by MAC address, tie each open GATT connection
 * to the callbacks waiting on it. The usual order is startScan, connect, addDataListener,
 * sendWifiConfig, disconnect. Sending needs connect to have reported 0, because writing goes
 * through the discovered service. Connect and send callbacks are removed when they fire, so each
 * request is answered at most once, while a data listener gets every notified frame until
 * disconnect. All GATT events arrive through the single gattCallback, which finds the device by
 * the address of the gatt it is given.
 */
package app.device.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.sdk.bean.bluetooth.XMBleInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.common.util.hex.HexUtils;
import app.device.bean.BleDeviceInfo;
import app.link.ble.BleScanCallback;
import app.runtime.context.AppContext;

/**
 * Bluetooth LE link to a device waiting for its network settings: scans for such devices, connects
 * (GATT), sends the Wi-Fi settings and passes on the frames the device sends back.
 * <p>
 * Frames both ways: funId (1 byte), cmdId (1 byte), content length (2 bytes, big-endian), content.
 * Wi-Fi settings: funId 2, cmdId 1, content "ssid\0password\0capabilities" (UTF-8). The device
 * acknowledges with funId 2, cmdId 2, content byte 0x01, and later reports the result with funId
 * 2, cmdId 3 (see parseWifiConfigResult).
 */
@SuppressLint("MissingPermission")
public final class BleManager {

    /**
     * Service holding WRITE (frames to the device) and NOTIFY (frames from it); connect reports
     * ERR_NO_SERVICE when the service or NOTIFY is missing.
     */
    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device push changes of NOTIFY.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Connect results besides 0 (connected). */
    public static final int ERR_NO_ADAPTER = -1;
    /**
     * Also given to onWifiConfigSent when the frame could not be written at all.
     */
    public static final int ERR_DISCONNECTED = -2;
    /**
     * Service discovery failed, or the device lacks SERVICE or its NOTIFY characteristic.
     */
    public static final int ERR_NO_SERVICE = -3;

    private static final BleManager INSTANCE = new BleManager();

    /**
     * Runs only the scan timeout. stopScan clears every pending message on it, which is how an
     * earlier timeout is cancelled.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Open connections by MAC; connect closes and replaces any earlier one for the same address.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Waiting for a connect result; report removes the entry, so a callback hears once per
     * connect.
     */
    private final Map<String, BleCallback> connectCallbacks = new ConcurrentHashMap<>();
    /**
     * Unlike the other two maps, entries stay until disconnect.
     */
    private final Map<String, BleCallback> dataListeners = new ConcurrentHashMap<>();
    /**
     * Waiting for the write result of sendWifiConfig; a second send to the same MAC replaces the
     * entry.
     */
    private final Map<String, BleCallback> sendCallbacks = new ConcurrentHashMap<>();
    /**
     * Read when a scan starts, so setScanTimeout only affects later scans.
     */
    private int scanTimeoutMs = 30000;
    /**
     * The running scan's callback, or null; stopping a scan needs the same object.
     */
    private ScanCallback scanCallback;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null on hardware without Bluetooth; startScan, stopScan and connect all check for it.
     */
    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager setScanTimeout(int timeoutMs) {
        this.scanTimeoutMs = timeoutMs;
        return this;
    }

    /** Scans for devices for the scan timeout; every device seen is reported once per scan. */
    public synchronized void startScan(Context context, BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        // Returns silently when Bluetooth is missing or off, so the callback gets no result at
        // all.
        if (adapter == null || !adapter.isEnabled() || callback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // Stops any earlier scan and its timeout first, so only one scan and one timer run at a
        // time.
        stopScan();
        // A fresh map for every scan, so a device reported in one scan is reported again in the
        // next.
        final Map<String, Boolean> seen = new HashMap<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // put returns the earlier value for an address already seen, which drops the
                // repeat.
                if (device == null || seen.put(device.getAddress(), Boolean.TRUE) != null) {
                    return;
                }
                ScanRecord record = result.getScanRecord();
                XMBleInfo info = new XMBleInfo();
                info.setMac(device.getAddress());
                // Prefers the name in the advertisement and falls back to the name the system
                // holds for the device.
                String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
                info.setName(name);
                info.setProductId(productId(record));
                callback.onBleScanResult(info);
            }
        };
        scanner.startScan(scanCallback);
        // Stops the scan after scanTimeoutMs, 30000 by default.
        main.postDelayed(this::stopScan, scanTimeoutMs);
    }

    /** The product id a device advertises: its manufacturer data as hex, "" without any. */
    private static String productId(ScanRecord record) {
        if (record == null) {
            return "";
        }
        SparseArray<byte[]> data = record.getManufacturerSpecificData();
        if (data == null || data.size() == 0) {
            return "";
        }
        // Only the first entry's bytes are used; its manufacturer id key is left out.
        return HexUtils.toHex(data.valueAt(0));
    }

    public synchronized void stopScan() {
        // Clears the pending timeout; startScan relies on this too.
        main.removeCallbacksAndMessages(null);
        BluetoothAdapter adapter = adapter();
        // Without an adapter or scanner nothing can be stopped, but the stored callback is still
        // dropped.
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /** Connects to the device at mac; callback.onConnectResult gets 0 once its service is found. */
    public void connect(String mac, BleCallback callback) {
        BluetoothAdapter adapter = adapter();
        Context context = AppContext.getContext();
        // A null adapter, context or MAC all give ERR_NO_ADAPTER.
        if (adapter == null || context == null || mac == null) {
            if (callback != null) {
                callback.onConnectResult(ERR_NO_ADAPTER);
            }
            return;
        }
        if (callback != null) {
            // Stored before connecting so the GATT events can find it.
            connectCallbacks.put(mac, callback);
        }
        // Any earlier connection to the same MAC is closed first, so only one GATT client per
        // address stays open.
        BluetoothGatt old = gatts.remove(mac);
        if (old != null) {
            old.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // With autoConnect false this is a direct connection attempt; its events go to the shared
        // gattCallback.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            gatts.put(mac, gatt);
        }
    }

    /** Frames the device at mac sends go to callback.onDataReceived. */
    public void addDataListener(String mac, BleCallback callback) {
        if (mac != null && callback != null) {
            // Replaces any earlier listener for the MAC; disconnect removes it.
            dataListeners.put(mac, callback);
        }
    }

    /** Sends the Wi-Fi settings; callback.onWifiConfigSent gets 0 once written. */
    public void sendWifiConfig(String mac, String ssid, String password, String capabilities, BleCallback callback) {
        // Null parts count as empty. Example: ssid home, password pw12 and no capabilities give 10
        // bytes (home, NUL, pw12, NUL), framed as 02 01 00 0A followed by them.
        byte[] content = ((ssid == null ? "" : ssid) + "\0" + (password == null ? "" : password) + "\0"
                + (capabilities == null ? "" : capabilities)).getBytes(StandardCharsets.UTF_8);
        if (callback != null) {
            // Stored before writing so that an early onCharacteristicWrite still finds it.
            sendCallbacks.put(mac, callback);
        }
        boolean written = write(mac, frame(2, 1, content));
        // write fails with no open connection, no WRITE characteristic, or a write that could not
        // start; the callback then hears ERR_DISCONNECTED at once.
        if (!written && callback != null) {
            sendCallbacks.remove(mac);
            callback.onWifiConfigSent(ERR_DISCONNECTED);
        }
    }

    public void disconnect(String mac) {
        if (mac == null) {
            return;
        }
        // disconnect then close ends the link and frees the client; the three callback maps also
        // drop the MAC, so none of its callbacks fire afterwards.
        BluetoothGatt gatt = gatts.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        dataListeners.remove(mac);
        sendCallbacks.remove(mac);
        connectCallbacks.remove(mac);
    }

    private boolean write(String mac, byte[] frame) {
        BluetoothGatt gatt = mac == null ? null : gatts.get(mac);
        // Looks the service up on every write rather than caching the characteristic, so a
        // replaced connection is picked up.
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(WRITE);
        if (ch == null) {
            return false;
        }
        // The result of the write arrives later in onCharacteristicWrite.
        ch.setValue(frame);
        return gatt.writeCharacteristic(ch);
    }

    /**
     * Builds the frame described in the class comment. Only the low 16 bits of content.length fit
     * the length field, so content must stay under 65536 bytes. Example: 3 content bytes with
     * funId 2 and cmdId 1 give 02 01 00 03 followed by them.
     */
    static byte[] frame(int funId, int cmdId, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so funId and cmdId must lie in 0 to 255.
        out.write(funId);
        out.write(cmdId);
        out.write((content.length >> 8) & 0xFF);
        out.write(content.length & 0xFF);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    /**
     * A value shorter than the 4-byte header gives null.
     */
    static XMBleData parseFrame(byte[] value) {
        if (value == null || value.length < 4) {
            return null;
        }
        int len = ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
        // The declared length is clipped to what arrived: header 02 03 00 05 with only 2 content
        // bytes yields those 2. Bytes past the declared length are ignored.
        len = Math.min(len, value.length - 4);
        byte[] content = new byte[len];
        System.arraycopy(value, 4, content, 0, len);
        XMBleData data = new XMBleData();
        // & 0xFF reads the ids unsigned, so byte 0x80 gives 128 rather than -128.
        data.setFunId(value[0] & 0xFF);
        data.setCmdId(value[1] & 0xFF);
        data.setContentDataHexString(HexUtils.toHex(content));
        return data;
    }

    /**
     * The result frame's content (hex): first byte 0 on success, else the error id; on success
     * then "serial\0user\0password\0token\0type" (UTF-8). Map: isSuccess, errorId, devInfo
     * (BleDeviceInfo, on success).
     */
    public static HashMap<String, Object> parseWifiConfigResult(String hex) {
        HashMap<String, Object> map = new HashMap<>();
        byte[] bytes = HexUtils.toBytes(hex);
        // Empty content gives errorId -1 and isSuccess false. Example: 00 then SN1, admin, an
        // empty field, tok and 7 separated by NUL bytes give devId SN1, userName admin, empty
        // password, token tok and devType 7.
        int status = bytes.length > 0 ? bytes[0] & 0xFF : -1;
        map.put("isSuccess", status == 0);
        map.put("errorId", status);
        if (status == 0) {
            // The -1 limit keeps trailing empty fields, and fields that are missing become empty
            // strings.
            String[] parts = new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_8).split("\0", -1);
            BleDeviceInfo info = new BleDeviceInfo();
            info.setDevId(parts.length > 0 ? parts[0] : "");
            info.setUserName(parts.length > 1 ? parts[1] : "");
            info.setPassword(parts.length > 2 ? parts[2] : "");
            info.setToken(parts.length > 3 ? parts[3] : "");
            try {
                // A type that is missing or not a whole number becomes 0 rather than failing the
                // parse.
                info.setDevType(parts.length > 4 ? Integer.parseInt(parts[4].trim()) : 0);
            } catch (NumberFormatException e) {
                info.setDevType(0);
            }
            map.put("devInfo", info);
        }
        return map;
    }

    /**
     * Removing the callback makes each connect report once: a disconnect after a reported 0 tells
     * nobody, while a disconnect before it gives ERR_DISCONNECTED.
     */
    private void report(String mac, int code) {
        BleCallback cb = connectCallbacks.remove(mac);
        if (cb != null) {
            cb.onConnectResult(code);
        }
    }

    /**
     * One object serves every connection, and each event finds its device by the gatt's address.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Being connected is not yet success: services must be found first, and
                // onServicesDiscovered reports.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a connect callback still waiting hears this.
                report(mac, ERR_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            BluetoothGattService service = gatt.getService(SERVICE);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY);
            // A failed discovery is reported even if the service shows up.
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
                report(mac, ERR_NO_SERVICE);
                return;
            }
            // Enables notifications on this side; the device pushes them only after the CCC
            // descriptor is written.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // When the descriptor write starts, the result waits for onDescriptorWrite.
                // Without the descriptor, or when its write cannot start, 0 is reported straight
                // away.
                if (gatt.writeDescriptor(ccc)) {
                    return;
                }
            }
            report(mac, 0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid())) {
                report(gatt.getDevice().getAddress(), 0);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any write completing on the MAC answers the waiting send; a failure passes its GATT
            // status code through.
            BleCallback cb = sendCallbacks.remove(gatt.getDevice().getAddress());
            if (cb != null) {
                cb.onWifiConfigSent(status == BluetoothGatt.GATT_SUCCESS ? 0 : status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String mac = gatt.getDevice().getAddress();
            // Looked up and not removed, so the listener gets every frame.
            BleCallback cb = dataListeners.get(mac);
            XMBleData data = parseFrame(characteristic.getValue());
            if (cb != null) {
                // error is -1, with data null, when the frame was too short to parse.
                cb.onDataReceived(mac, data, data == null ? -1 : 0);
            }
        }
    };
}
