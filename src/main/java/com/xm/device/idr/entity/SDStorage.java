/*
 * Adds up the MB totals and used space of every disk, skipping null entries, then formats both
 * sums or their ratio.
 */
package com.xm.device.idr.entity;

import java.util.List;
import java.util.Locale;

/**
 * Text of a device's storage card use, from its disks.
 */
public final class SDStorage {

    private SDStorage() {
    }

    /**
     * "used/total" (in GB, or MB below 1 GB) over all disks, or the used share as a percentage
     * when usePercent is true. An empty list gives an empty text.
     */
    public static String getSize(List<StorageInfo> disks, boolean usePercent) {
        if (disks == null || disks.isEmpty()) {
            return "";
        }
        long total = 0;
        long used = 0;
        for (StorageInfo d : disks) {
            if (d != null) {
                total += d.totalMB;
                used += d.getUsedMB();
            }
        }
        if (usePercent) {
            // Rounds to the nearest whole percent: 300 used of 1000 gives 30%. A zero total gives
            // 0% instead of dividing by zero.
            int percent = total > 0 ? (int) Math.round(used * 100.0 / total) : 0;
            return percent + "%";
        }
        return format(used) + "/" + format(total);
    }

    private static String format(long mb) {
        // 1536 MB gives 1.5G and 512 MB gives 512M; Locale.US keeps a dot as the decimal
        // separator.
        if (mb >= 1024) {
            return String.format(Locale.US, "%.1fG", mb / 1024.0);
        }
        return mb + "M";
    }
}
