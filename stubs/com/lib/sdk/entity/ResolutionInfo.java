// Stand-in for the device SDK (com.lib.sdk.entity): the video resolutions by name and the index
// the encode settings use for each (a list of the stand-in's own, smallest to largest).
package com.lib.sdk.entity;

public class ResolutionInfo {

    static final String[] NAMES = {"QCIF", "CIF", "D1", "VGA", "720P", "960P", "1080P", "3M", "4M", "5M", "4K"};
    static final int[][] SIZES = {{176, 144}, {352, 288}, {704, 576}, {640, 480}, {1280, 720}, {1280, 960},
            {1920, 1080}, {2048, 1536}, {2560, 1440}, {2592, 1944}, {3840, 2160}};

    /** Index of the resolution named, -1 for a name not in the list. */
    public static int GetIndex(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Name of the resolution at index, "" outside the list. */
    public static String GetString(int index) {
        return index >= 0 && index < NAMES.length ? NAMES[index] : "";
    }

    /** Width and height of the resolution at index, null outside the list. */
    public static int[] GetSize(int index) {
        return index >= 0 && index < SIZES.length ? SIZES[index].clone() : null;
    }
}
