/*
 * Holds one firmware upgrade description that Gson fills from the JSON keys named in the
 * @SerializedName annotations, with plain getters and setters over the public fields.
 */
package com.sydevia.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradeBean implements Serializable {

    public String curVersion; //设备当前版本
    @SerializedName("DevID")
    public String devID; //设备类型
    /**
     * As a boxed Integer this stays null when the key is missing, and then a check such as
     * fileLevel == 1 unboxes it and throws NullPointerException.
     */
    @SerializedName("FileLevel")
    public Integer fileLevel; //升级等级 0-普通升级 1-必须升级
    @SerializedName("ChangeLog")
    public String changeLog; //更新日志
    /**
     * The value is kept as text, so it must be parsed first; APIs that take milliseconds need the
     * seconds times 1000, e.g. 1600000000 becomes 1600000000000.
     */
    @SerializedName("Date")
    public String date; //格式-Unix 时间戳，秒
    @SerializedName("FileName")
    public String fileName; //升级固件名称
    @SerializedName("FileSize")
    public Integer fileSize; //固件大小，单位 Byte

    public String getChangeLog() {
        return changeLog;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public String getDate() {
        return date;
    }

    public String getDevID() {
        return devID;
    }

    public Integer getFileLevel() {
        return fileLevel;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public void setFileLevel(Integer fileLevel) {
        this.fileLevel = fileLevel;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }
}
