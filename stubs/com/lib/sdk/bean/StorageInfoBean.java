// Stand-in for the device SDK's data class StorageInfoBean (one disk of the StorageInfo reply).
package com.lib.sdk.bean;

public class StorageInfoBean {
    /** One disk: its number, its partitions. */
    public int PlysicalNo;
    public int PartNumber;
    public java.util.List<Partition> Partition;

    /** Sizes in MB as hex text ("0x00001d00"); Status 0 is a working partition. */
    public static class Partition {
        public String TotalSpace;
        public String RemainSpace;
        public int Status;
    }
}
