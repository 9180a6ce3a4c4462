/*
 * Describes one device as listed for a user group: room, names, picture, login credentials and
 * tokens, a set of server addresses, connection type and URL, channel count, sharing flag and
 * pid/parentPid ids. It is serialized with fastjson, which skips devType and propMap. Extra
 * properties arrive as the props string list. propMap is a separate key-value store, filled
 * through setPropValue and read back one key at a time with getPropValue or converted whole with
 * getPropMapToObject.
 */
package com.sydevia.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;

public class GroupDeviceListResp {
    public String userGroupId;
    public String roomId;
    public String roomName;
    public String deviceTypeName;
    public String deviceName;
    public String deviceNo;
    public String devicePic;
    public String devUserName;
    public String devPassWord;
    public String adminToken;
    public String description;
    public String token;
    public String uiUrl;
    public String dss;
    public String css;
    public String cts;
    public String rps;
    public String tps;
    public String mac;   //MAC 地址
    public String pms;  //密码管理服务器地址
    public String p2p; //P2P服务器地址
    public String alc; //报警服务器地址
    public String userId;
    public String connectType;
    public String connectUrl;
    public int maxChannelNumber;
    public boolean isSharable;
    /**
     * Left out of fastjson output by this annotation and by the same annotation on its getter and
     * setter, so the value exists only in memory and is lost in a JSON round trip.
     */
    @JSONField(serialize = false)
    public int devType;
    /**
     * Serialized as received; nothing in this class copies these strings into propMap or reads
     * them back from it.
     */
    public List<String> props;
    /**
     * Stays null until the first setPropValue call creates it, and is never serialized, so values
     * put here do not survive conversion to JSON through this bean.
     */
    @JSONField(serialize = false)
    public HashMap<String, Object> propMap;
    /**
     * pid and parentPid default to "0" rather than null, so an id that was never set still
     * serializes as a string.
     */
    public String pid = "0";
    public String parentPid = "0";
    public boolean localTimer;
    public String hintToneUrl;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPms() {
        return pms;
    }

    public void setPms(String pms) {
        this.pms = pms;
    }

    public String getP2p() {
        return p2p;
    }

    public void setP2p(String p2p) {
        this.p2p = p2p;
    }

    public String getAlc() {
        return alc;
    }

    public void setAlc(String alc) {
        this.alc = alc;
    }


    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDevicePic() {
        return devicePic;
    }

    public void setDevicePic(String devicePic) {
        this.devicePic = devicePic;
    }

    public boolean isSharable() {
        return isSharable;
    }

    public void setSharable(boolean sharable) {
        isSharable = sharable;
    }

    public String getDevUserName() {
        return devUserName;
    }

    public void setDevUserName(String devUserName) {
        this.devUserName = devUserName;
    }

    public String getDevPassWord() {
        return devPassWord;
    }

    public void setDevPassWord(String devPassWord) {
        this.devPassWord = devPassWord;
    }

    public String getAdminToken() {
        return adminToken;
    }

    public void setAdminToken(String adminToken) {
        this.adminToken = adminToken;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUiUrl() {
        return uiUrl;
    }

    public void setUiUrl(String uiUrl) {
        this.uiUrl = uiUrl;
    }

    public String getDss() {
        return dss;
    }

    public void setDss(String dss) {
        this.dss = dss;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getCts() {
        return cts;
    }

    public void setCts(String cts) {
        this.cts = cts;
    }

    public String getRps() {
        return rps;
    }

    public void setRps(String rps) {
        this.rps = rps;
    }

    public String getTps() {
        return tps;
    }

    public void setTps(String tps) {
        this.tps = tps;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    @JSONField(serialize = false)
    public int getDevType() {
        return devType;
    }

    @JSONField(serialize = false)
    public void setDevType(int devType) {
        this.devType = devType;
    }

    public List<String> getProps() {
        return props;
    }

    public void setProps(List<String> props) {
        this.props = props;
    }

    public int getMaxChannelNumber() {
        return maxChannelNumber;
    }

    public void setMaxChannelNumber(int maxChannelNumber) {
        this.maxChannelNumber = maxChannelNumber;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getParentPid() {
        return parentPid;
    }

    public void setParentPid(String parentPid) {
        this.parentPid = parentPid;
    }

    /**
     * Gives null in cases a caller cannot tell apart: no map yet, a null name, a missing key, or a
     * key stored with a null value.
     */
    public Object getPropValue(String propName) {
        if (propMap != null && (propName != null && propMap.containsKey(propName))) {
            return propMap.get(propName);
        }
        return null;
    }

    /**
     * The map is created even when propName is null, though nothing is stored then; a repeated
     * name replaces the earlier value, and a null value is accepted.
     */
    public void setPropValue(String propName, Object value) {
        if (propMap == null) {
            propMap = new HashMap<>();
        }
        if (propName != null) {
            propMap.put(propName, value);
        }
    }

    /**
     * Uses fastjson's JSON.toJSON, which returns a JSON object tree rather than a string; gives
     * null until setPropValue has been called at least once.
     */
    public Object getPropMapToObject(){
        if(propMap != null){
            return JSON.toJSON(propMap);
        }
        return null;
    }

    public boolean isLocalTimer() {
        return localTimer;
    }

    public void setLocalTimer(boolean localTimer) {
        this.localTimer = localTimer;
    }

    public String getHintToneUrl() {
        return hintToneUrl;
    }

    public void setHintToneUrl(String hintToneUrl) {
        this.hintToneUrl = hintToneUrl;
    }
}
