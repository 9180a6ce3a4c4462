/*
 * Gives the cloud web screen the "channelList" route and copies this screen's intent extras into
 * the page's query parameters.
 */
package com.sydevia.activity.cloud.view;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The cloud service page listing the channels of a multi-channel device with the cloud state of
 * each. Extras: "devId", "video_enable" (per-channel video plan flags, "1_0_..."),
 * "expiration_time" (per-channel picture plan expiry), "max_channel" (channels that can hold a
 * plan) and "isCoinTask" when opened from the coin tasks. They go to the page as query parameters.
 */
public class CloudServiceChannelListActivity extends CloudWebActivity {

    @Override
    public String getRouting() {
        return "channelList";
    }

    @Override
    public void addPageParameters(Uri.Builder builder) {
        // Each parameter is added only when its extra is present and non-empty, so a missing extra
        // is simply absent from the page's address.
        String videoEnable = getIntent().getStringExtra("video_enable");
        if (!TextUtils.isEmpty(videoEnable)) {
            builder.appendQueryParameter("videoEnable", videoEnable);
        }
        String expirationTime = getIntent().getStringExtra("expiration_time");
        if (!TextUtils.isEmpty(expirationTime)) {
            builder.appendQueryParameter("expirationTime", expirationTime);
        }
        // Sent as a boxed Integer, so it arrives as a Serializable extra.
        Object maxChannel = getIntent().getSerializableExtra("max_channel");
        if (maxChannel != null) {
            // String.valueOf turns the boxed number into its decimal text, e.g. 4 becomes "4".
            builder.appendQueryParameter("maxChannel", String.valueOf(maxChannel));
        }
        if (getIntent().getBooleanExtra("isCoinTask", false)) {
            // Sent as "1" only when the flag is true; a false or missing flag adds nothing.
            builder.appendQueryParameter("isCoinTask", "1");
        }
    }
}
