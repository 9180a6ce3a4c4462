// Stand-in for the device SDK's data class AlarmInfo (one alarm record of a device or the cloud).
package com.lib.sdk.bean.alarm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A record reads {"AlarmInfo":{"Channel":..,"Event":..,"StartTime":..,"PicInfo":{..},
 * "VideoInfo":{..},"ExtInfo":..,"LinkCenterExt":{..}},"ID":..}; ExtInfo is JSON text.
 */
public class AlarmInfo implements Serializable {

    private String originJson;
    private String id;
    private int channel;
    private String event;
    private String startTime;
    private boolean havePic;
    private boolean videoInfo;
    private String extInfo;
    private LinkCenterExt linkCenterExt;
    private int downloadState;
    private int downloadProgress;
    private long downloadCompleteTime;

    /** Reads one record; false when the text is not JSON or holds no AlarmInfo. */
    public boolean onParse(String json) {
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            JSONObject o = JSON.parseObject(json);
            JSONObject info = o == null ? null : o.getJSONObject("AlarmInfo");
            if (info == null) {
                return false;
            }
            originJson = json;
            id = o.getString("ID");
            channel = info.containsKey("Channel") ? parseInt(info.getString("Channel")) : 0;
            event = info.getString("Event");
            startTime = info.getString("StartTime");
            havePic = info.get("PicInfo") != null;
            videoInfo = info.get("VideoInfo") != null;
            Object ext = info.get("ExtInfo");
            extInfo = ext == null ? null : (ext instanceof String ? (String) ext : JSON.toJSONString(ext));
            JSONObject link = info.getJSONObject("LinkCenterExt");
            linkCenterExt = link == null ? null : link.toJavaObject(LinkCenterExt.class);
            return true;
        } catch (JSONException | ClassCastException | NumberFormatException e) {
            return false;
        }
    }

    private static int parseInt(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        s = s.trim();
        return s.startsWith("0x") || s.startsWith("0X") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    /** The record text as read. */
    public String getOriginJson() {
        return originJson;
    }

    public String getId() {
        return id;
    }

    public int getChannel() {
        return channel;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getStartTime() {
        return startTime;
    }

    public boolean isHavePic() {
        return havePic;
    }

    /** True when the record has a video. */
    public boolean isVideoInfo() {
        return videoInfo;
    }

    /** The extra information as JSON text, or null. */
    public String getExtInfo() {
        return extInfo;
    }

    /** The UserData entry of the extra information, or null. */
    public String getExtUserData() {
        if (extInfo == null) {
            return null;
        }
        try {
            JSONObject ext = JSON.parseObject(extInfo);
            return ext == null ? null : ext.getString("UserData");
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }

    public LinkCenterExt getLinkCenterExt() {
        return linkCenterExt;
    }

    /** 0 none, 2 downloading, 3 downloaded. */
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadCompleteTime() {
        return downloadCompleteTime;
    }

    public void setDownloadCompleteTime(long downloadCompleteTime) {
        this.downloadCompleteTime = downloadCompleteTime;
    }

    /** The linked sub-device's part of a record, e.g. a door lock message. */
    public static class LinkCenterExt implements Serializable {

        private String subSn;
        private String msgType;
        private String msg;
        private JSONObject dlOpenCountBean;

        public String getSubSn() {
            return subSn;
        }

        public void setSubSn(String subSn) {
            this.subSn = subSn;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /** The door lock open counts of a DoorLockOpenCount message. */
        public JSONObject getDlOpenCountBean() {
            return dlOpenCountBean;
        }

        public void setDlOpenCountBean(JSONObject dlOpenCountBean) {
            this.dlOpenCountBean = dlOpenCountBean;
        }
    }
}
