// Stand-in for the device SDK (com.lib.sdk.entity): a file received from another app.
package com.lib.sdk.entity;

import java.io.Serializable;

public class RecelveFile implements Serializable {
    public String fileName;
    public String fileSize;
    public String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
