/*
 * Disk configuration holding a disk flag and a string array; either may be missing from the source
 * data.
 */
package com.sydevia.data;

public class DiskConfigBean {


    /**
     * disk : true
     */

    public boolean disk;
    /**
     * Null when not set; nothing here replaces it with an empty array.
     */
    public String[] spk;

    public String[] getSpk() {
        return spk;
    }

    public void setSpk(String[] spk) {
        this.spk = spk;
    }

    public boolean isDisk() {
        return disk;
    }

    public void setDisk(boolean disk) {
        this.disk = disk;
    }


}
