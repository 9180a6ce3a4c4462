/*
 * Event carrying one flag, set at construction, for receivers to read.
 */
package com.sydevia.data;

public class SdCardCloudEvent {
    //true 表示云录像
    public boolean hasVideoFile;

    public SdCardCloudEvent(boolean hasVideoFile) {
        this.hasVideoFile = hasVideoFile;
    }
}
