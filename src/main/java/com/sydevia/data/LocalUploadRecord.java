/*
 * Records one file queued for upload: its path, owner id, upload state, progress, offset for large
 * files, a 0/1 file-type flag, and creation and update times. All constructors except the
 * eight-argument one first store their arguments and then call defaultInit. defaultInit stamps
 * both times, takes the user id from DataCenter and classifies the file through FunSDK checks.
 * Equality and hashing use only the path, so two records for the same path count as one in sets
 * and maps.
 */
package com.sydevia.data;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;

import java.util.Objects;

/*
本地的上传记录
 */
public class LocalUploadRecord {

    public String uid;
    public String path;
    public int state; //上传状态
    public int progress;

    public boolean isBigFile; //是否是大文件
    public Long offset; //大文件的片段偏移量
    public int fileType; //文件类型 1 鱼图片或鱼视频 0 手机照片或视频
    public long createTime; //创建时间;
    public long updateTime; //更新时间

    public LocalUploadRecord() {
        defaultInit();
    }

    public LocalUploadRecord(String path) {
        this.path = path;
        defaultInit();
    }

    public LocalUploadRecord(String path, boolean isBigFile) {
        this.path = path;
        this.isBigFile = isBigFile;
        defaultInit();
    }

    public LocalUploadRecord(String path, boolean isBigFile, Long offset) {
        this.path = path;
        this.isBigFile = isBigFile;
        this.offset = offset;
        defaultInit();
    }

    /**
     * state is assigned before defaultInit, which never touches it, so the value survives
     * initialization.
     */
    public LocalUploadRecord(String path, boolean isBigFile, int state) {
        this.path = path;
        this.isBigFile = isBigFile;
        this.state = state;

        defaultInit();
    }

    /**
     * Skips defaultInit: times and fileType come straight from the arguments, FunSDK is not
     * called, and uid stays null until setUid.
     */
    public LocalUploadRecord(String path,
                             int state,
                             int progress,
                             boolean isBigFile,
                             Long offset,
                             long createTime,
                             long updateTime,
                             int fileType) {
        this.path = path;
        this.state = state;
        this.progress = progress;
        this.isBigFile = isBigFile;
        this.offset = offset;
        this.fileType = fileType;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * 初始化的时候的默认配置
     */
    private void defaultInit() {
        // Must run after path and isBigFile are set, since the branch below reads both. Example:
        // "a.fvideo" with isBigFile true gives 1 without calling FunSDK, because the suffix test
        // short-circuits. "b.png" with isBigFile false gives 0 because the .jpg test fails before
        // JPGHead_Read_Exif is reached. A null path gives 0 with no FunSDK call.
        createTime = System.currentTimeMillis();
        // A second clock read, so updateTime can be a millisecond later than createTime.
        updateTime = System.currentTimeMillis();
        uid = DataCenter.getUserId();
        if (path == null) {
            fileType = 0;
        } else if (isBigFile) {
            fileType = isFishVideo(path) ? 1 : 0;
        }else {
            fileType = isFishPic(path) ? 1 : 0;
        }
    }

    /**
     * 类型 0 手机 1 为鱼类型
     */
    public int countFileType() {
        // Repeats defaultInit's classification on the current path and isBigFile and returns it
        // without writing fileType; pass the result to setFileType to keep it.
        int result = 0;
        if (isBigFile) {
            result = isFishVideo(path) ? 1 : 0;
        }else {
            result = isFishPic(path) ? 1 : 0;
        }

        return result;
    }

    public boolean isFishPic(String picPath){
        // Needs both a ".jpg" suffix and a non-null JPGHead_Read_Exif result; the suffix test is
        // case-sensitive, so ".JPG" gives false.
        if (picPath.endsWith(".jpg")&&FunSDK.JPGHead_Read_Exif(picPath) != null){
            return true;
        }
        return false;
    }

    public boolean isFishVideo(String videoPath) {
        // Either condition is enough: a ".fvideo" suffix alone gives true, otherwise a non-null
        // MediaGetDecParam result for the path does.
        if (videoPath.endsWith(".fvideo") || FunSDK.MediaGetDecParam(videoPath) != null) {
            return true;
        }
        return false;
    }

    /**
     * 刷新时间
     */
    public void reFreshTime() {
        // Only updateTime moves; createTime keeps its construction value.
        updateTime = System.currentTimeMillis();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setBigFile(boolean bigFile) {
        isBigFile = bigFile;
    }

    /**
     * The long is boxed into the Long field, so after this call offset is not null.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUid() {
        return uid;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isBigFile() {
        return isBigFile;
    }

    public Long getOffset() {
        return offset;
    }

    public int getFileType() {
        return fileType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int hashCode() {
        // Uses only the path, matching equals; Objects.hash accepts a null path.
        return Objects.hash(path);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LocalUploadRecord temp = (LocalUploadRecord) obj;
        // Compares paths only, so records that differ in state, progress or times are still equal.
        return path.equals(temp.path);
    }
}
