// Stand-in for the device-sharing service of the device SDK's cloud: an account shares one of its
// devices with another account, which accepts or refuses it; the owner lists and cancels its
// shares. Kept in memory next to the stand-in's accounts and devices; no network.
package com.lib;

import com.lib.sdk.bean.share.MyShareUserInfoBean;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.lib.sdk.bean.share.SearchUserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShareService {

    public static final int WAITING = 0;
    public static final int ACCEPTED = 1;
    public static final int REFUSED = 2;

    /** Error: the device belongs to the account that tries to add it as a share. */
    public static final int ERR_OWN_DEVICE = -604100;
    /** Error: the owner has cancelled the share. */
    public static final int ERR_SHARE_CANCELLED = -604101;

    private static final class Share {
        String devId;
        String fromUserId;
        String toUserId;
        String permissions;
        int state;
    }

    private static final List<Share> SHARES = new CopyOnWriteArrayList<>();

    private ShareService() {
    }

    private static SdkState.Account me() {
        SdkState.Account a = SdkState.account();
        return a == null || a == SdkState.LOCAL || a.userId == null ? null : a;
    }

    private static SdkState.Account byId(String userId) {
        for (SdkState.Account a : SdkState.ACCOUNTS.values()) {
            if (a.userId != null && a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private static Share find(String devId, String fromUserId, String toUserId) {
        for (Share s : SHARES) {
            if (s.devId.equals(devId) && s.toUserId.equals(toUserId)
                    && (fromUserId == null || s.fromUserId.equals(fromUserId))) {
                return s;
            }
        }
        return null;
    }

    /** Accounts other than the signed-in one whose name, e-mail or phone is text. */
    public static List<SearchUserInfoBean> searchUsers(String text) {
        List<SearchUserInfoBean> out = new ArrayList<>();
        SdkState.Account me = me();
        if (me == null || text == null || text.trim().isEmpty()) {
            return out;
        }
        String t = text.trim();
        for (SdkState.Account a : SdkState.ACCOUNTS.values()) {
            if (a == me || a.userId == null) {
                continue;
            }
            if (t.equalsIgnoreCase(a.name) || t.equalsIgnoreCase(a.email) || t.equals(a.phone)) {
                SearchUserInfoBean b = new SearchUserInfoBean();
                b.setUserId(a.userId);
                b.setAccount(a.name);
                out.add(b);
            }
        }
        return out;
    }

    /** Offers devId (a device of the signed-in account) to the account toUserId; 0 or an error. */
    public static int share(String devId, String toUserId, String permissions) {
        SdkState.Account me = me();
        if (me == null) {
            return EFUN_ERROR.EE_NOT_LOGGED_IN;
        }
        if (devId == null || !me.devices.contains(devId)) {
            return EFUN_ERROR.EE_DEV_NOT_EXIST;
        }
        if (byId(toUserId) == null) {
            return EFUN_ERROR.EE_USER_NOT_EXIST;
        }
        if (me.userId.equals(toUserId)) {
            return ERR_OWN_DEVICE;
        }
        Share s = find(devId, me.userId, toUserId);
        if (s == null) {
            s = new Share();
            s.devId = devId;
            s.fromUserId = me.userId;
            s.toUserId = toUserId;
            SHARES.add(s);
        }
        s.permissions = permissions;
        s.state = WAITING;
        return 0;
    }

    /** Takes back the share of devId with toUserId; 0 or an error. */
    public static int cancelShare(String devId, String toUserId) {
        SdkState.Account me = me();
        if (me == null) {
            return EFUN_ERROR.EE_NOT_LOGGED_IN;
        }
        Share s = find(devId, me.userId, toUserId);
        if (s == null) {
            return EFUN_ERROR.EE_NO_DATA;
        }
        SHARES.remove(s);
        return 0;
    }

    /** The accounts the signed-in account shares devId with. */
    public static List<MyShareUserInfoBean> sharedUsers(String devId) {
        List<MyShareUserInfoBean> out = new ArrayList<>();
        SdkState.Account me = me();
        if (me == null) {
            return out;
        }
        for (Share s : SHARES) {
            if (s.fromUserId.equals(me.userId) && s.devId.equals(devId)) {
                SdkState.Account to = byId(s.toUserId);
                MyShareUserInfoBean b = new MyShareUserInfoBean();
                b.setDevId(s.devId);
                b.setUserId(s.toUserId);
                b.setAccount(to == null ? s.toUserId : to.name);
                b.setPermissions(s.permissions);
                b.setShareState(s.state);
                out.add(b);
            }
        }
        return out;
    }

    /** The devices other accounts share with the signed-in account (refused ones left out). */
    public static List<OtherShareDevUserBean> sharesToMe() {
        List<OtherShareDevUserBean> out = new ArrayList<>();
        SdkState.Account me = me();
        if (me == null) {
            return out;
        }
        for (Share s : SHARES) {
            if (!s.toUserId.equals(me.userId) || s.state == REFUSED) {
                continue;
            }
            SdkState.Device d = SdkState.DEVICES.get(s.devId);
            SdkState.Account from = byId(s.fromUserId);
            OtherShareDevUserBean b = new OtherShareDevUserBean();
            b.setDevId(s.devId);
            b.setDevName(d == null ? s.devId : d.name);
            b.setDevType(d == null ? "0" : String.valueOf(d.type));
            b.setAccount(from == null ? s.fromUserId : from.name);
            b.setUsername(d == null ? "admin" : d.user);
            b.setPassword(d == null || d.password == null ? "" : d.password);
            b.setDevPermissions(s.permissions);
            b.setShareState(s.state);
            out.add(b);
        }
        return out;
    }

    private static int answer(String devId, int state) {
        SdkState.Account me = me();
        if (me == null) {
            return EFUN_ERROR.EE_NOT_LOGGED_IN;
        }
        Share s = find(devId, null, me.userId);
        if (s == null) {
            return ERR_SHARE_CANCELLED;
        }
        s.state = state;
        return 0;
    }

    public static int accept(String devId) {
        return answer(devId, ACCEPTED);
    }

    public static int reject(String devId) {
        return answer(devId, REFUSED);
    }

    /**
     * The signed-in account takes a share offered by a share QR code of fromUserId: accepted at
     * once. 0, ERR_OWN_DEVICE for one's own device, or ERR_SHARE_CANCELLED when the owner no
     * longer has the device.
     */
    public static int addFromQr(String devId, String fromUserId, String permissions) {
        SdkState.Account me = me();
        if (me == null) {
            return EFUN_ERROR.EE_NOT_LOGGED_IN;
        }
        if (me.userId.equals(fromUserId) || me.devices.contains(devId)) {
            return ERR_OWN_DEVICE;
        }
        SdkState.Account from = byId(fromUserId);
        if (from == null || !from.devices.contains(devId)) {
            return ERR_SHARE_CANCELLED;
        }
        Share s = find(devId, fromUserId, me.userId);
        if (s == null) {
            s = new Share();
            s.devId = devId;
            s.fromUserId = fromUserId;
            s.toUserId = me.userId;
            SHARES.add(s);
        }
        s.permissions = permissions;
        s.state = ACCEPTED;
        return 0;
    }
}
