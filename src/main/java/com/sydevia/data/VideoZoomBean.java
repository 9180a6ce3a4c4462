/*
 * Maps a device reply whose Storage.MultiLensSplicing object carries a single Enable flag, bound
 * through Gson @SerializedName annotations.
 */
package com.sydevia.data;

import com.google.gson.annotations.SerializedName;

public class VideoZoomBean {

    /**
     * Name : Storage.MultiLensSplicing
     * Storage.MultiLensSplicing : {"Enable":false}
     */

    @SerializedName("Name")
    public String name;
    /**
     * The nested type reuses the name RecordStream but is this class's own nested class, distinct
     * from VideoModBean.RecordStream.
     */
    @SerializedName("Storage.MultiLensSplicing")
    public RecordStream recordStream;

    public String getName() {
        return name;
    }

    public RecordStream getRecordStream() {
        return recordStream;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordStream(RecordStream recordStream) {
        this.recordStream = recordStream;
    }

    public static class RecordStream {
        /**
         * Enable : false
         */

        @SerializedName("Enable")
        public boolean enable;

        /**
         * enable is a primitive boolean, so a missing Enable key reads as false, the same as an
         * explicit false.
         */
        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
