/*
 * Cloud storage status record holding sizes, an expiry value and integer flags, with two helpers
 * that turn the flags into booleans. Fields are public and are also exposed through getters and
 * setters.
 */
package com.sydevia.data;

public class CloudInfo {


    /**
     * memory_size_used : 884
     * memory_size : 20000
     * expiry_date : 1582910580
     * is_sync : 1
     * is_4G_download : 0
     * is_expire : 0
     */

    public String uid;
    public long memory_size_used;//已用大小
    public long memory_size;//空间总大小
    /**
     * Kept as text even though the sample value above is numeric, so callers must parse it
     * themselves.
     */
    public String expiry_date;//过期时间
    public int is_sync;
    public int is_4G_download;
    public int is_expire;

    /**
     * 判断时候过期
     */
    public boolean expireIs() {
        // Only the value 1 counts as expired; 0 or any other integer gives false.
        return is_expire == 1;
    }

    /**
     * 判断是否打开
     */
    public boolean syncIs() {
        // Same rule as expireIs: only 1 is true, which also means a default-constructed object
        // reports false.
        return is_sync == 1;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getMemory_size_used() {
        return memory_size_used;
    }

    public void setMemory_size_used(long memory_size_used) {
        this.memory_size_used = memory_size_used;
    }

    public long getMemory_size() {
        return memory_size;
    }

    public void setMemory_size(long memory_size) {
        this.memory_size = memory_size;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public int getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(int is_sync) {
        this.is_sync = is_sync;
    }

    public int getIs_4G_download() {
        return is_4G_download;
    }

    public void setIs_4G_download(int is_4G_download) {
        this.is_4G_download = is_4G_download;
    }

    public int getIs_expire() {
        return is_expire;
    }

    public void setIs_expire(int is_expire) {
        this.is_expire = is_expire;
    }
}
