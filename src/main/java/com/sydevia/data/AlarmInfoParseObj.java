/*
 * Nested data holders shaped to match alarm JSON, which Gson fills by matching JSON keys to field
 * names, hence the capitalised field names. The outer object carries the alarm record, an ID and a
 * picture size. The nested AlarmInfo points to PicInfo and VideoInfo, so a reader walks outer
 * object, then AlarmInfo, then PicInfo or VideoInfo, and any level may be null when the JSON lacks
 * that key.
 */
package com.sydevia.data;

/**
 * Renaming a public field changes which JSON key fills it, so the names must stay as they are.
 */
public class AlarmInfoParseObj {
    ///报警相关信息
    public AlarmInfo AlarmInfo;
    /**
     * Defaults to 0 when the JSON has no ID key.
     */
    public long ID;
    public String picSize;


    public AlarmInfo getAlarmInfo() {
        return AlarmInfo;
    }

    public void setAlarmInfo(AlarmInfo alarmInfo) {
        this.AlarmInfo = alarmInfo;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getPicSize() {
        return picSize;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    /**
     * Fields share their type's name, so inside this class PicInfo and VideoInfo name both a field
     * and a nested type; the declared type decides which one is meant.
     */
    static public class AlarmInfo {

        public String Channel;
        public String DevName;
        public String Event;
        public PicInfo PicInfo;
        /**
         * Start time is kept as raw text; nothing here parses it.
         */
        public String StartTime;
        public String Status;
        public VideoInfo VideoInfo;

        public String getChannel() {
            return Channel;
        }

        public void setChannel(String channel) {
            this.Channel = channel;
        }

        public String getDevName() {
            return DevName;
        }

        public void setDevName(String devName) {
            this.DevName = devName;
        }

        public String getEvent() {
            return Event;
        }

        public void setEvent(String event) {
            this.Event = event;
        }

        public PicInfo getPicInfo() {
            return PicInfo;
        }

        public void setPicInfo(PicInfo picInfo) {
            this.PicInfo = picInfo;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            this.StartTime = startTime;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            this.Status = status;
        }

        public VideoInfo getVideoInfo() {
            return VideoInfo;
        }

        public void setVideoInfo(VideoInfo videoInfo) {
            this.VideoInfo = videoInfo;
        }
    }

    /**
     * 图片信息
     */
    static public class PicInfo {
        public String ObjName;
        public long ObjSize;
        public String StorageBucket;

        public String getObjName() {
            return ObjName;
        }

        public void setObjName(String objName) {
            this.ObjName = objName;
        }

        public long getObjSize() {
            return ObjSize;
        }

        public void setObjSize(long objSize) {
            this.ObjSize = objSize;
        }

        public String getStorageBucket() {
            return StorageBucket;
        }

        public void setStorageBucket(String storageBucket) {
            this.StorageBucket = storageBucket;
        }
    }

    /**
     * 视频信息
     */
    static public class VideoInfo {
        /**
         * Stays 0 when the JSON has no video length.
         */
        public long VideoLength;

        public long getVideoLength() {
            return VideoLength;
        }

        public void setVideoLength(long videoLength) {
            this.VideoLength = videoLength;
        }
    }
}
