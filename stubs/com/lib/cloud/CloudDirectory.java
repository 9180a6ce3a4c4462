// Stand-in for the device SDK (com.lib.cloud): cloud recordings. The stand-in has no cloud plan
// (unpaid), so a search answers that the device has no cloud service.
package com.lib.cloud;

import com.lib.EFUN_ERROR;
import com.lib.EUIMSG;
import com.lib.SdkState;

public class CloudDirectory {

    private static int thumbnailQueue;

    /** Month search of a device's cloud recordings (answered CLOUD_MONTH, seq as given). */
    public static int SearchMediaByMoth(int user, String devId, int channel, String stream, int startTime, int seq) {
        SdkState.post(user, EUIMSG.CLOUD_MONTH, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
        return 0;
    }

    /**
     * Search of a device's cloud recordings between two times (seconds; answered CLOUD_FILES, str
     * {"Files":[{"StartTime":"yyyy-MM-dd HH:mm:ss","EndTime":...}]}): the stand-in has no cloud plan.
     */
    public static int SearchMediaByTime(int user, String devId, int channel, String stream, int startTime,
                                        int endTime, int seq) {
        SdkState.post(user, EUIMSG.CLOUD_FILES, EFUN_ERROR.EE_NO_CLOUD_SERVICE, devId, null, seq);
        return 0;
    }

    /**
     * Download of a device's cloud recording between two times (seconds) to path (answered
     * DOWNLOAD_DONE): the stand-in has no cloud plan.
     */
    public static int DownloadMediaByTime(int user, String devId, int channel, int startTime, int endTime,
                                          String path, int seq) {
        SdkState.post(user, EUIMSG.DOWNLOAD_DONE, EFUN_ERROR.EE_NO_CLOUD_SERVICE, path, null, seq);
        return 0;
    }

    /** How many cloud thumbnails download at once. */
    public static void SetDownloadThumbnailMaxQueue(int size) {
        thumbnailQueue = Math.max(1, size);
    }
}
