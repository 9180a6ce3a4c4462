/*
 * Describes one recording stored in the cloud. Its public snake_case fields are spelled like the
 * keys in the sample below, so a name-based JSON binder fills them without annotations, and the
 * getters and setters pass the fields through unchanged.
 */
package com.sydevia.data;

/**
 * @Description: 云端录像
 */
public class UploadedCloudRecord {


    /**
     * file_id : 11111111111111111
     * file_name : 21388d5ad1227323951fc85bd810e75c.mp4
     * file_uuid : 403d8bc02a8743b79ff390b9f125b6b2
     * file_code : 200
     * download_url : https://www.baidu.com
     * img : https://www.baidu.com
     * create_time_str : 2020-01-09 19:08:07
     */

    public long file_id;
    public String file_name;
    public String file_uuid;
    /**
     * The sample has no size key; as a primitive long it reads 0 when the key is missing, never
     * null.
     */
    public long size;
    /**
     * This is a string although the sample value is 200, so checks compare text such as "200" with
     * equals, not numbers.
     */
    public String file_code;
    public String download_url;
    public String img;
    /**
     * The sample shows text already formatted as yyyy-MM-dd HH:mm:ss; nothing here parses it into
     * a date.
     */
    public String create_time_str;
    /**
     * Kept as text, so the codes compare as strings, e.g. "2" rather than 2.
     */
    public String file_type;//1-普通视频；2-人眼识别/3-人形识别

    public String getCreate_time_str() {
        return create_time_str;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getFile_code() {
        return file_code;
    }

    /**
     * The sample id has 17 digits, which fits in a long (up to about 9.2 × 10^18) but not in an
     * int.
     */
    public long getFile_id() {
        return file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getFile_uuid() {
        return file_uuid;
    }

    public String getImg() {
        return img;
    }

    public long getSize() {
        return size;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setFile_code(String file_code) {
        this.file_code = file_code;
    }

    public void setFile_id(long file_id) {
        this.file_id = file_id;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setFile_uuid(String file_uuid) {
        this.file_uuid = file_uuid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
