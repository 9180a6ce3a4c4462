/*
 * Immutable event whose only content is the local path, which lets subscribers tell which file
 * finished.
 */
package com.sydevia.data.eventbusbean;

/**
 * Posted on the EventBus when a local file finished uploading to the cloud disk.
 */
public class CloudDiskUploadSuccessEvent {
    private final String path;

    public CloudDiskUploadSuccessEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
