/*
 * Eager singleton with two independent jobs. Saving a login writes the user and password into the
 * SDK's local store for a device id. A LAN search registers this object with the SDK and starts a
 * timed search. When the SEARCH_DEVICE answer arrives, the raw device records are unpacked into
 * LanDeviceInfo objects and the list goes to the most recently given listener.
 */
package app.core.device;

import android.os.Message;
import android.view.ViewGroup;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import java.util.ArrayList;
import java.util.List;

import app.codec.ByteCodec;
import app.link.bean.LanDeviceInfo;
import app.media.fisheye.view.control.FishEyeController;

/**
 * Devices as the phone reaches them directly: the LAN search, and the login kept for a device.
 */
public final class DeviceManager implements IFunSDKResult {

    private static final int SEARCH_TIMEOUT_MS = 5000;
    private static final DeviceManager INSTANCE = new DeviceManager();

    public interface OnSearchListener {
        void onSearchResult(List<LanDeviceInfo> list);
    }

    private int handle;
    /**
     * Only the listener of the latest search is kept, and it receives every search answer that
     * arrives.
     */
    private OnSearchListener searchListener;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** The extra lens view of a live screen, put into container. */
    public FishEyeController createController(ViewGroup container) {
        return new FishEyeController(container);
    }

    /** Keeps the login of a device on the phone (the SDK uses it when it logs in to the device). */
    public void saveLoginInfo(String devId, String user, String password) {
        if (devId != null) {
            // An empty or null user becomes "admin" and a null password becomes an empty string; a
            // null id is ignored.
            FunSDK.DevSetLocalPwd(devId, user == null || user.isEmpty() ? "admin" : user, password == null ? "" : password);
        }
    }

    /** Searches the LAN; the devices that answered go to the listener (a later search replaces it). */
    public synchronized void searchLocalDevices(OnSearchListener listener) {
        searchListener = listener;
        handle = FunSDK.GetId(handle, this);
        FunSDK.DevSearchDevice(handle, SEARCH_TIMEOUT_MS, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        if (msg.what != EUIMSG.SEARCH_DEVICE) {
            return 0;
        }
        List<LanDeviceInfo> list = new ArrayList<>();
        // arg2 is used as the record count; a negative value counts as zero.
        int count = Math.max(0, msg.arg2);
        if (count > 0 && content != null && content.pData != null) {
            // Each slot gets an object before unpackObjects fills them from the payload.
            SDK_CONFIG_NET_COMMON_V2[] nets = new SDK_CONFIG_NET_COMMON_V2[count];
            for (int i = 0; i < count; i++) {
                nets[i] = new SDK_CONFIG_NET_COMMON_V2();
            }
            ByteCodec.unpackObjects(nets, content.pData);
            for (SDK_CONFIG_NET_COMMON_V2 net : nets) {
                String sn = ByteCodec.decodeUtf8Text(net.st_14_sSn);
                // The search answer carries no hardware address: the serial identifies the device.
                list.add(new LanDeviceInfo(sn, ByteCodec.decodeUtf8Text(net.st_00_HostName), sn, "",
                        net.st_15_DeviceType, net.st_01_HostIP.getIp(), net.st_05_TCPPort));
            }
        }
        // Read once into a local so the null check and the call use the same listener even if a
        // new search replaces it; an empty list is still delivered when nothing was found.
        OnSearchListener listener = searchListener;
        if (listener != null) {
            listener.onSearchResult(list);
        }
        return 0;
    }
}
