/*
 * Ad status that adds one boolean disk flag, with getter and setter, to the base class.
 */
package com.sydevia.data;

import com.lib.sdk.bean.ad.AdStatusInfo;

public class DiskAdStatusInfo extends AdStatusInfo {

    public boolean disk;


    public boolean isDisk() {
        return disk;
    }

    public void setDisk(boolean disk) {
        this.disk = disk;
    }
}
