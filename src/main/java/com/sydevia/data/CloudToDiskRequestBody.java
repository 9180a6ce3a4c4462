/*
 * Request body for copying a cloud file to a disk, built either from a video record or from an
 * alarm's picture. Each factory fills the index, bucket, name and size from its source and derives
 * file_uuid from the file's index or name. contents_id is set to 0 and file_type to 1 for video or
 * 2 for picture. Both factories catch every exception and return null, so callers must check for
 * null.
 */
package com.sydevia.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lib.sdk.bean.alarm.AlarmInfo;

import app.main.utils.UuidUtils;

public class CloudToDiskRequestBody {


    public String index_file;
    public String storage_bucket;
    public String file_uuid;
    public String file_name;
    public long file_size;
    public int contents_id;
    public int file_type;// 文件类型 1视频 2图片

    public String getIndex_file() {
        return index_file;
    }

    public void setIndex_file(String index_file) {
        this.index_file = index_file;
    }

    public String getStorage_bucket() {
        return storage_bucket;
    }

    public void setStorage_bucket(String storage_bucket) {
        this.storage_bucket = storage_bucket;
    }

    public String getFile_uuid() {
        return file_uuid;
    }

    public void setFile_uuid(String file_uuid) {
        this.file_uuid = file_uuid;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getContents_id() {
        return contents_id;
    }

    public void setContents_id(int contents_id) {
        this.contents_id = contents_id;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    /**
     * For a video, the index string fills index_file, file_name and the UUID input. A null bean,
     * or any exception thrown by UuidUtils.make or the getters, ends in null instead of a partial
     * body.
     */
    public static CloudToDiskRequestBody getInstanceVideo(VidBean bean) {
        try {
            CloudToDiskRequestBody body = new CloudToDiskRequestBody();
            body.index_file = bean.getIndx();
            body.storage_bucket = bean.getBucket();
            body.file_uuid = UuidUtils.make(bean.getIndx());
            body.file_name = bean.getIndx();
            body.file_size = bean.getVidsz();
            body.contents_id = 0;
            body.file_type = 1;
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Parses the alarm's original JSON with Gson into AlarmInfoParseObj and reads its PicInfo. If
     * the JSON lacks AlarmInfo or PicInfo, the null dereference is caught and the method returns
     * null.
     */
    public static CloudToDiskRequestBody getInstancePic(AlarmInfo info) {
        try {
            CloudToDiskRequestBody body = new CloudToDiskRequestBody();
            String s = info.getOriginJson();
            Gson gson = new Gson();
            AlarmInfoParseObj alarmInfoParseObj = gson.fromJson(s, AlarmInfoParseObj.class);
            AlarmInfoParseObj.PicInfo picInfo = alarmInfoParseObj.getAlarmInfo().getPicInfo();
            // A null or empty object name returns null before any field of the body is filled.
            if (TextUtils.isEmpty(picInfo.getObjName())) return null;
            body.index_file = picInfo.getObjName();
            body.storage_bucket = picInfo.getStorageBucket();
            // The UUID is derived from the object name, the same input that fills index_file and
            // file_name.
            body.file_uuid = UuidUtils.make(picInfo.getObjName());
            body.file_name = picInfo.getObjName();
            body.file_size = picInfo.getObjSize();
            body.contents_id = 0;
            body.file_type = 2;
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "CloudToDiskRequestBody{" +
                "index_file='" + index_file + '\'' +
                ", storage_bucket='" + storage_bucket + '\'' +
                ", file_uuid='" + file_uuid + '\'' +
                ", file_name='" + file_name + '\'' +
                ", file_size=" + file_size +
                ", contents_id=" + contents_id +
                ", file_type=" + file_type +
                '}';
    }
}
