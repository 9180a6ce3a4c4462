/*
 * Reads the three wired-network documents in one round and writes them back in another. A shared
 * countdown (pending) and failure flag (failed) settle each round with a single view callback once
 * all three replies are in. Between the rounds, the getters and setters read and edit the loaded
 * JSON in place. The DHCP switch is kept in a field and copied into the wired DHCP entry only when
 * saving. Setters before a successful read change nothing, and saving refuses until all three
 * documents are present.
 */
package app.feature.setting.network.wired.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.base.activity.presenter.DeviceConfigPresenter;
import app.feature.setting.network.wired.view.DevWiredNetworkView;

/**
 * Wired network of a device: address, mask, gateway and MAC (NetWork.NetCommon), DNS servers
 * (NetWork.NetDNS) and DHCP (NetWork.NetDHCP, the wired interface "eth0"). requestConfig reads
 * the three documents; saveConfig writes back the values set on the presenter.
 */
public class DevWiredNetworkPresenter extends DeviceConfigPresenter {
    public static final String NET_COMMON = "NetWork.NetCommon";
    public static final String NET_DNS = "NetWork.NetDNS";
    public static final String NET_DHCP = "NetWork.NetDHCP";

    private final DevWiredNetworkView view;
    private JSONObject netCommon;
    private JSONObject netDns;
    private JSONArray netDhcp;
    private boolean dhcpEnable;
    /**
     * Replies still owed in the current read or write round; each round starts it at 3.
     */
    private int pending;
    /**
     * Set by any failure in the round and reported when pending reaches 0.
     */
    private boolean failed;

    public DevWiredNetworkPresenter(DevWiredNetworkView view) {
        this.view = view;
    }

    public void requestConfig() {
        pending = 3;
        failed = false;
        getConfig(NET_COMMON, -1);
        getConfig(NET_DNS, -1);
        getConfig(NET_DHCP, -1);
    }

    public void saveConfig() {
        // Each document is written back whole, so all three must have been read; otherwise failure
        // is reported at once and nothing is sent.
        if (netCommon == null || netDns == null || netDhcp == null) {
            view.onSaveResult(false);
            return;
        }
        JSONObject wired = wiredDhcp();
        // The switch value held in dhcpEnable is written into the wired entry of the DHCP array
        // only here, just before sending.
        if (wired != null) {
            wired.put("Enable", dhcpEnable);
        }
        pending = 3;
        failed = false;
        setConfig(NET_DHCP, -1, netDhcp);
        setConfig(NET_COMMON, -1, netCommon);
        setConfig(NET_DNS, -1, netDns);
    }

    private JSONObject wiredDhcp() {
        if (netDhcp == null) {
            return null;
        }
        // Prefers the entry whose Interface is "eth0", else takes the first. For example,
        // [{wlan0},{eth0}] gives the second entry, [{wlan0}] gives the first, and [] gives null.
        for (int i = 0; i < netDhcp.size(); i++) {
            JSONObject item = netDhcp.getJSONObject(i);
            if (item != null && "eth0".equals(item.getString("Interface"))) {
                return item;
            }
        }
        return netDhcp.isEmpty() ? null : netDhcp.getJSONObject(0);
    }

    @Override
    protected void onConfigLoaded(String name, Object value) {
        if (NET_COMMON.equals(name) && value instanceof JSONObject) {
            netCommon = (JSONObject) value;
        } else if (NET_DNS.equals(name) && value instanceof JSONObject) {
            netDns = (JSONObject) value;
        } else if (NET_DHCP.equals(name) && value instanceof JSONArray) {
            netDhcp = (JSONArray) value;
            JSONObject wired = wiredDhcp();
            // A missing entry or missing Enable key reads as DHCP off.
            dhcpEnable = wired != null && wired.getBooleanValue("Enable");
        } else {
            // An unknown name or a value of the wrong type counts as a failure but still uses up a
            // reply, so the round can end.
            failed = true;
        }
        loadStep();
    }

    @Override
    protected void onConfigSaved(String name) {
        // Any saved name counts toward the three writes, and the result goes to the view once, on
        // the third reply.
        if (--pending == 0) {
            view.onSaveResult(!failed);
        }
    }

    @Override
    protected void onConfigFailed(String name, int error) {
        failed = true;
        if (NET_COMMON.equals(name) || NET_DNS.equals(name) || NET_DHCP.equals(name)) {
            // While any document is missing, a failure belongs to the read round. Once all three
            // are loaded, it counts toward the write round instead. A failed read leaves its field
            // null, so saveConfig refuses later.
            if (netCommon == null || netDns == null || netDhcp == null) {
                loadStep();
            } else if (--pending == 0) {
                view.onSaveResult(false);
            }
        }
    }

    private void loadStep() {
        if (--pending == 0) {
            view.onGetResult(!failed);
        }
    }

    private String text(JSONObject o, String key) {
        // A null document or missing key gives "", so the view never receives null.
        return o == null ? "" : o.getString(key) == null ? "" : o.getString(key);
    }

    public String getIpAddress() {
        return text(netCommon, "HostIP");
    }

    public void setIpAddress(String ip) {
        // Before netCommon is loaded this and the other setters do nothing, so edits made before a
        // successful read are lost.
        if (netCommon != null) {
            netCommon.put("HostIP", ip);
        }
    }

    public String getSubMask() {
        return text(netCommon, "Submask");
    }

    public void setSubMask(String mask) {
        if (netCommon != null) {
            netCommon.put("Submask", mask);
        }
    }

    public String getGateWay() {
        return text(netCommon, "GateWay");
    }

    public void setGateWay(String gateWay) {
        if (netCommon != null) {
            netCommon.put("GateWay", gateWay);
        }
    }

    public String getMac() {
        return text(netCommon, "MAC");
    }

    public void setMac(String mac) {
        if (netCommon != null) {
            netCommon.put("MAC", mac);
        }
    }

    public String getDns() {
        return text(netDns, "Address");
    }

    public void setDns(String dns) {
        if (netDns != null) {
            netDns.put("Address", dns);
        }
    }

    public String getSpareDns() {
        return text(netDns, "SpareAddress");
    }

    public void setSpareDns(String dns) {
        if (netDns != null) {
            netDns.put("SpareAddress", dns);
        }
    }

    public boolean isDhcpEnable() {
        return dhcpEnable;
    }

    public void setDhcpEnable(boolean enable) {
        // Only stored here; the device sees it only when saveConfig runs.
        dhcpEnable = enable;
    }
}
