/*
 * Reuses the one-day alarm list, but its accept keeps only messages that have a picture.
 */
package com.sydevia.activity.alarm.view;

import com.lib.sdk.bean.alarm.AlarmInfo;

import com.sydevia.activity.alarm.MessageNotificationActivity;

/**
 * The alarm pictures of a device on one day: the alarm messages of that day (same extras "devId",
 * "time", "chnId") that carry a picture; one opens the picture.
 */
public class AlarmPicShowActivity extends MessageNotificationActivity {

    @Override
    protected boolean accept(AlarmInfo info) {
        return info.isHavePic();
    }
}
