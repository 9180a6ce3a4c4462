/*
 * Plain getters and setters over private fields, so a JSON parser can fill it, and Serializable,
 * so it can be passed in a Bundle or Intent.
 */
package com.sydevia.data;

import java.io.Serializable;

/**
 * A cloud-disk file the H5 page asks the app to download, save or preview (parsed from its JSON).
 */
public class H5DownloadFileBean implements Serializable {
    private String fileCode;
    /** "img"/"image" for pictures, otherwise video */
    private String fileType;
    private String fileName;
    private long fileSize;
    private int videoType;
    private String playUrl;
    /**
     * isM3u8 and isPic are set from outside and not derived from fileType or playUrl in this
     * class.
     */
    private boolean isM3u8;
    private boolean isPic;

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public boolean isM3u8() {
        return isM3u8;
    }

    public void setM3u8(boolean m3u8) {
        isM3u8 = m3u8;
    }

    public boolean isPic() {
        return isPic;
    }

    public void setPic(boolean pic) {
        isPic = pic;
    }
}
