/*
 * Tracks one download in a device list: a generic payload, the owning device id and type, a
 * channel number, list position, progress, a state code, a downloading flag, and final and
 * temporary file names. Every field is public and also has a getter and setter, so callers can
 * update it either way. Nothing here checks ranges or moves between states; whoever drives the
 * download does that.
 */
package com.sydevia.data;

import java.io.Serializable;

public class DownloadInfo<T> implements Serializable {

    /**
     * Fixed so that Java serialization still accepts stored instances after the class changes;
     * writing an instance also needs mObj to be Serializable at runtime, or writeObject throws
     * NotSerializableException.
     */
    public static final long serialVersionUID = 455813464894153372L;
    /**
     * Both file names start as empty strings, not null.
     */
    public String mFileName = "";
    public String mTempFileName = "";
    public int mProgress;
    public int chnId;
    public T mObj;
    public int mDevType;
    public String mDevId;
    public int mPosition;
    public int mDownloadState;
    public boolean mIsDownloading = false;

    public DownloadInfo() {

    }

    /**
     * Sets only position, device id and payload; the rest keep their defaults, such as zero
     * progress and empty file names.
     */
    public DownloadInfo(int position, String devId, T obj) {
        this.mPosition = position;
        this.mObj = obj;
        this.mDevId = devId;
        mIsDownloading = false;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getTempFileName() {
        return mTempFileName;
    }

    public void setTempFileName(String mTempFileName) {
        this.mTempFileName = mTempFileName;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public T getObj() {
        return mObj;
    }

    public void setObj(T mObj) {
        this.mObj = mObj;
    }

    public String getDevId() {
        return mDevId;
    }

    public void setDevId(String mDevId) {
        this.mDevId = mDevId;
    }


    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public int getDevType() {
        return mDevType;
    }

    public void setDevType(int mDevType) {
        this.mDevType = mDevType;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int mDownloadState) {
        this.mDownloadState = mDownloadState;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean mIsDownloading) {
        this.mIsDownloading = mIsDownloading;
    }
}
