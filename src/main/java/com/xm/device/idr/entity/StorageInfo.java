/*
 * Turns each disk in a device's storage reply into its number and MB totals. The totals are the
 * sums of the TotalSpace and RemainSpace values of the disk's partitions. The used space is
 * derived as the difference between them.
 */
package com.xm.device.idr.entity;

import com.lib.sdk.bean.StorageInfoBean;

import java.util.ArrayList;
import java.util.List;

import app.codec.ByteCodec;

/**
 * One disk of a device: its number and its total and free space in MB (the sum of its
 * partitions), read from the device's StorageInfo reply.
 */
public class StorageInfo {

    public int diskNo;
    public long totalMB;
    public long remainMB;

    public StorageInfo(int diskNo, long totalMB, long remainMB) {
        this.diskNo = diskNo;
        this.totalMB = totalMB;
        this.remainMB = remainMB;
    }

    public long getUsedMB() {
        // Never negative: a total of 100 with 120 remaining gives 0 rather than -20.
        return Math.max(0, totalMB - remainMB);
    }

    /** The disks of a StorageInfo reply. */
    public static List<StorageInfo> from(List<StorageInfoBean> disks) {
        List<StorageInfo> list = new ArrayList<>();
        // A null reply gives an empty list, never null.
        if (disks == null) {
            return list;
        }
        for (StorageInfoBean disk : disks) {
            // Null disks are skipped; a disk with no partitions is still added, with 0 total and 0
            // free.
            if (disk == null) {
                continue;
            }
            long total = 0;
            long remain = 0;
            if (disk.Partition != null) {
                for (StorageInfoBean.Partition part : disk.Partition) {
                    total += ByteCodec.parseLongLiteral(part.TotalSpace);
                    remain += ByteCodec.parseLongLiteral(part.RemainSpace);
                }
            }
            // diskNo comes from the reply's PlysicalNo field.
            list.add(new StorageInfo(disk.PlysicalNo, total, remain));
        }
        return list;
    }
}
