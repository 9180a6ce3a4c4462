/*
 * Maps a device reply about record-stream settings: Name, Ret and SessionID at the top level, and
 * a nested RecordStream object under the Storage.RecordStream key. The @SerializedName annotations
 * let these capitalized and dotted JSON keys bind to ordinary Java field names for Gson.
 */
package com.sydevia.data;

import com.google.gson.annotations.SerializedName;

public class VideoModBean {

    /**
     * Name : Storage.RecordStream
     * Ret : 100
     * SessionID : 0x00000003
     * Storage.RecordStream : {"ExtStream":2,"MainStream":0}
     */

    @SerializedName("Name")
    public String name;
    /**
     * As a boxed Integer this is null when the reply lacks Ret; the sample value is 100.
     */
    @SerializedName("Ret")
    public Integer ret;
    /**
     * Kept as text, so the hex form 0x00000003 survives unchanged; turning it into a number would
     * mean stripping the prefix and parsing with radix 16.
     */
    @SerializedName("SessionID")
    public String sessionID;
    /**
     * A Java identifier can't contain the dot in this key, so the annotation is the only way this
     * field binds.
     */
    @SerializedName("Storage.RecordStream")
    public RecordStream recordStream;

    public String getName() {
        return name;
    }

    public RecordStream getRecordStream() {
        return recordStream;
    }

    public Integer getRet() {
        return ret;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordStream(RecordStream recordStream) {
        this.recordStream = recordStream;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Holds the two stream values as boxed Integers, which stay null when their keys are missing;
     * the sample has ExtStream 2 and MainStream 0.
     */
    public static class RecordStream {
        /**
         * ExtStream : 2
         * MainStream : 0
         */

        @SerializedName("ExtStream")
        public Integer extStream;
        @SerializedName("MainStream")
        public Integer mainStream;

        public Integer getExtStream() {
            return extStream;
        }

        public Integer getMainStream() {
            return mainStream;
        }

        public void setExtStream(Integer extStream) {
            this.extStream = extStream;
        }

        public void setMainStream(Integer mainStream) {
            this.mainStream = mainStream;
        }
    }
}
