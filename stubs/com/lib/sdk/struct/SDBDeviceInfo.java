// Stand-in for the device SDK (com.lib.sdk.struct): one device of an account, a fixed-layout struct
// that app.codec.ByteCodec packs by reflection; the "st_N_" fields are its layout.
package com.lib.sdk.struct;

import com.lib.sdk.bean.ChannelInfoBean;
import com.lib.sdk.bean.share.OtherShareDevUserBean;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDBDeviceInfo implements Serializable {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_2_Devip = new byte[64];
    public byte[] st_4_loginName = new byte[16];
    public byte[] st_5_loginPsw = new byte[80];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;

    /** Online state the app keeps from SysGetDevState (not part of the layout). */
    public boolean isOnline;
    public transient OtherShareDevUserBean otherShareDevUserBean;
    public SDK_ChannelNameConfigAll channel;

    private static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public String getSN() {
        return text(st_0_Devmac);
    }

    public String getDevName() {
        return text(st_1_Devname);
    }

    /** Channels named by the device's last channel-name answer; none until they are fetched. */
    public int getChnCount() {
        return channel != null ? channel.nChnCount : 0;
    }

    public void setChannel(SDK_ChannelNameConfigAll channel) {
        this.channel = channel;
    }

    public SDK_ChannelNameConfigAll getChannel() {
        return channel;
    }

    /** Name of channel index from the last channel-name answer, "CAMn" without one. */
    public String getChnName(int index) {
        if (channel != null && index >= 0 && index < channel.st_0_channelTitle.length) {
            String name = text(channel.st_0_channelTitle[index]);
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "CAM" + (index + 1);
    }

    public ChannelInfoBean getChnInfo(int index) {
        ChannelInfoBean bean = new ChannelInfoBean();
        bean.setChnId(index);
        bean.setChannelName(getChnName(index));
        bean.setChnState(isOnline ? 1 : 0);
        return bean;
    }

    public ArrayList<ChannelInfoBean> getChnInfos() {
        ArrayList<ChannelInfoBean> list = new ArrayList<>();
        for (int i = 0; i < getChnCount(); i++) {
            list.add(getChnInfo(i));
        }
        return list;
    }

    /**
     * A right over the device: all for one's own device; for a shared device, those named in the
     * share's permissions (names separated by ',' or ';', case ignored).
     */
    private boolean hasPermission(String name) {
        if (otherShareDevUserBean == null) {
            return true;
        }
        String granted = otherShareDevUserBean.getDevPermissions();
        if (granted == null) {
            return false;
        }
        for (String p : granted.split("[,;]")) {
            if (p.trim().toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPermissionModifyConfig() {
        return hasPermission("ModifyConfig");
    }

    public boolean hasPermissionModifyPwd() {
        return hasPermission("ModifyPwd");
    }

    public boolean hasPermissionAlarmPush() {
        return hasPermission("AlarmPush");
    }

    public boolean hasPermissionViewCloudWeb() {
        return hasPermission("ViewCloudWeb");
    }

    public boolean hasPermissionViewCloudVideo() {
        return hasPermission("ViewCloudVideo");
    }

    public boolean hasPermissionDeleteCloudVideo() {
        return hasPermission("DeleteCloudVideo");
    }

    public boolean hasPermissionDeleteAlarmInfo() {
        return hasPermission("DeleteAlarmInfo");
    }

    public boolean hasPermissionIntercom() {
        return hasPermission("Intercom");
    }

    public boolean hasPermissionPTZ() {
        return hasPermission("PTZ");
    }

    public boolean hasPermissionLocalStorage() {
        return hasPermission("LocalStorage");
    }

    /** A device another account shared with this one. */
    public boolean isSharedDev() {
        return otherShareDevUserBean != null;
    }

    public OtherShareDevUserBean getOtherShareDevUserBean() {
        return otherShareDevUserBean;
    }

    public void setOtherShareDevUserBean(OtherShareDevUserBean bean) {
        this.otherShareDevUserBean = bean;
    }
}
