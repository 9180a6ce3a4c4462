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

    /** How many cloud thumbnails download at once. */
    public static void SetDownloadThumbnailMaxQueue(int size) {
        thumbnailQueue = Math.max(1, size);
    }
}
